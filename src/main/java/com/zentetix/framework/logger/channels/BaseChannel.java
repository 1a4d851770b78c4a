/*
 * Abstract contract for a log channel: it takes a context and one text entry.
 */
package com.zentetix.framework.logger.channels;

import android.content.Context;

public abstract class BaseChannel {
    public abstract void log(Context context,String content);
}
