/*
 * Callback that receives a string tag together with a block of raw bytes.
 */
package com.zentetix.framework.core.uploader;

public interface OnMIAMediaListener {
    public void pushData(String t, byte[] data);
}
