/*
 * Callbacks through which an activity's result, destroy, pause and resume events reach a listener.
 */
package com.zentetix.framework.core.uploader;

import android.content.Intent;

public interface OnActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onActivityDestroy();
    void onActivityPause();
    void onAtivityResume();
}
