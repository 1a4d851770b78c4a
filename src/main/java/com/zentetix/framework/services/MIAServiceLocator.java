/*
 * Keeps one shared locator per process and lazily creates a single MIAOfflineCacheService on the
 * first call that passes exactly one service id; later ids are ignored and the same instance is
 * returned.
 */
package com.zentetix.framework.services;

import android.content.Context;

import com.zentetix.framework.cache.MIAOfflineCacheService;

public class MIAServiceLocator {

    private static MIAServiceLocator instance = null;
    private Context context;

    private MIAOfflineCacheService miaOfflineCacheService;

    public MIAServiceLocator(Context context){
        this.context = context;
        this.miaOfflineCacheService = null;
    }

    public static MIAServiceLocator getInstance(Context context){
        if(instance == null)
            instance = new MIAServiceLocator(context);
        return instance;
    }

    public MIAOfflineCacheService getMIAOfflineCacheService(String... serviceId){
        // Returns null until some call passes exactly one id, so a call with no ids or with two
        // ids before that gets null.
        if(miaOfflineCacheService == null && serviceId != null && serviceId.length == 1)
            miaOfflineCacheService = new MIAOfflineCacheService(context, serviceId[0]);
        return miaOfflineCacheService;
    }

}
