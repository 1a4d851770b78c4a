/*
 * Callbacks a share page fires on a cell tap or when its view is ready.
 */
package com.zentetix.framework.social;

import android.content.pm.ResolveInfo;

public interface SharePageFragmentInterface
{
    void onIntentClicked(ResolveInfo resolveInfo);
    
    void onFragmentLoaded();
}
