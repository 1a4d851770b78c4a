/*
 * Holds MIAOfflineCache objects in a list keyed by id, compared ignoring case. add refuses null
 * and duplicate ids, and the lookup and update methods recreate the list first if it is null.
 */
package com.zentetix.framework.cache;

import java.util.ArrayList;

public class MIAOfflineCacheMap {
    private ArrayList<MIAOfflineCache> cache;

    public MIAOfflineCacheMap() {
        create();
    }

    /**
     * Returns the live list, so changes made through it skip the duplicate check in add.
     */
    public ArrayList<MIAOfflineCache> getCache() {
        return cache;
    }

    /**
     * Replaces the list with an empty one, dropping every entry.
     */
    public void create() {
        this.cache = new ArrayList<MIAOfflineCache>();
    }

    public boolean add(MIAOfflineCache offlineCache) {
        if (cache == null) {
            create();
        }

        if (offlineCache != null &&
                !exists(offlineCache)) {
            return cache.add(offlineCache);
        } else return false;
    }

    public boolean remove(MIAOfflineCache offlineCache) {
        if (cache == null) {
            create();
        }

        if (offlineCache != null &&
                exists(offlineCache)) {
            // exists matches by id, but ArrayList.remove matches with equals, which
            // MIAOfflineCache leaves as identity. Another instance with the same id returns false
            // and nothing is removed.
            return cache.remove(offlineCache);
        } else return false;
    }

    public boolean exists(String id) {
        if (cache == null) {
            create();
        }

        if (id != null) {
            for (int i = 0; i < this.cache.size(); i++) {
                if (this.cache.get(i).getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }

            return false;
        } else return false;
    }

    public boolean exists(MIAOfflineCache offlineCache) {
        if (cache == null) {
            create();
        }

        if (offlineCache != null) {
            for (int i = 0; i < this.cache.size(); i++) {
                if (this.cache.get(i).getId().equalsIgnoreCase(offlineCache.getId())) {
                    return true;
                }
            }

            return false;
        } else return false;
    }

    /**
     * Returns the first entry whose id equals the argument ignoring case, or null for a null id or
     * no match.
     */
    public MIAOfflineCache get(String id) {
        if (cache == null) {
            create();
        }

        if (id != null) {
            for (int i = 0; i < this.cache.size(); i++) {
                if (this.cache.get(i).getId().equalsIgnoreCase(id)) {
                    return this.cache.get(i);
                }
            }

            return null;
        } else return null;
    }

    public int size() {
        if (cache == null) {
            create();
        }

        return this.cache.size();
    }
}
