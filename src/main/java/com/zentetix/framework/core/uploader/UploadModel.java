package com.zentetix.framework.core.uploader;

/**
 * One file waiting to upload: its cache key and its bytes.
 */
public class UploadModel {

    private String key;
    private byte[] data;

    public UploadModel(String key, byte[] data) {
        this.key = key;
        // The array is stored as passed, not copied, so later changes to it are what gets
        // uploaded.
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public byte[] getData() {
        return data;
    }

}
