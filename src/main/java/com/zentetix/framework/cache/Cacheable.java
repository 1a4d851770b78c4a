package com.zentetix.framework.cache;

/**
 * Callbacks for asynchronous cache reads and cache warming.
 */
public interface Cacheable {
    /**
     * this callback will set back information and data to the requester
     *
     * @param data sending back to the requester
     */
    public void onDataRetrieved(byte[] data);

    /**
     * this callback will set information about the cache warming
     *
     * @param result currently a 3 state result enum
     */
    public void onWarmed(Result result);

    /**
     * enumerator for warming cache
     */
    public static enum Result {
        CORRECTLY_EXTERNALLY, CORRECTLY_INTERNALLY, ERROR
    }
}
