/*
 * Decides whether an incoming push notification has already been seen by comparing its fields
 * against a list that an ObjectStore keeps under the key "history_entries". The Object overload
 * turns each value into a string, with null becoming an empty string, and the String overload
 * replaces nulls the same way and wraps the values in a HistoryEntry. The HistoryEntry overload
 * does the lookup. Each call both tests and records, because a notification that matches no stored
 * entry is appended to the stored list, so repeating a call with the same data returns false.
 */
package com.zentetix.framework.push;

import android.content.Context;

import com.zentetix.framework.objectstore.ObjectStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is used to remember already seen push notifications.
 * It uses an ObjectStore to persist data.
 */
public class PushHistory {

    /**
     * The list under "history_entries" is read in full on every check and rewritten in full
     * whenever a new notification is accepted.
     */
    private ObjectStore objectStore;

    public PushHistory(Context context) {
        objectStore = new ObjectStore(context);
    }

    /**
     * Holds one notification's six values as strings; the matching loop calls equalsIgnoreCase on
     * the checked entry's getters, so entries built by the String overload never hold null.
     */
    class HistoryEntry{

        private String collapse_key, i, id, from, googleSentTime, googleMessageId;

        public HistoryEntry(String collapse_key, String i, String id, String from, String googleSentTime, String googleMessageId) {
            this.collapse_key = collapse_key;
            this.i = i;
            this.id = id;
            this.from = from;
            this.googleSentTime = googleSentTime;
            this.googleMessageId = googleMessageId;
        }

        public String getCollapse_key() {
            return collapse_key;
        }

        public String getI() {
            return i;
        }

        public String getId() {
            return id;
        }

        public String getFrom() {
            return from;
        }

        public String getGoogleSentTime() {
            return googleSentTime;
        }

        public String getGoogleMessageId() {
            return googleMessageId;
        }
    }

    /**
     * Accepts values of any type, so a sent time passed as the number 1500 becomes "1500" through
     * toString and matches a stored "1500".
     */
    public boolean isANewNotification(Object collapse_key, Object i, Object id, Object from, Object googleSentTime, Object googleMessageId){
        String collapse_key_str = collapse_key != null ? collapse_key.toString() : "";
        String i_str = i != null ? i.toString() : "";
        String id_str = id != null ? id.toString() : "";
        String from_str = from != null ? from.toString() : "";
        String googleSentTime_str = googleSentTime != null ? googleSentTime.toString() : "";
        String googleMessageId_str = googleMessageId != null ? googleMessageId.toString() : "";
        return isANewNotification(collapse_key_str, i_str, id_str, from_str, googleSentTime_str, googleMessageId_str);
    }

    /**
     * Nulls are replaced here as well, so callers of this overload get the same empty-string
     * values as callers of the Object overload.
     */
    public boolean isANewNotification(String collapse_key, String i, String id, String from, String googleSentTime, String googleMessageId){
        collapse_key = collapse_key == null ? "" : collapse_key;
        i = i == null ? "" : i;
        id = id == null ? "" : id;
        from = from == null ? "" : from;
        googleSentTime = googleSentTime == null ? "" : googleSentTime;
        googleMessageId = googleMessageId == null ? "" : googleMessageId;
        HistoryEntry historyEntry = new HistoryEntry(collapse_key, i, id, from, googleSentTime, googleMessageId);
        return isANewNotification(historyEntry);
    }

    public boolean isANewNotification(HistoryEntry checkable){
        if(checkable != null){
            ArrayList<HistoryEntry> historyEntries = null;

            // The first call ever finds no key, starts from an empty list, returns true and
            // creates the key.
            if(objectStore.contains("history_entries")){
                historyEntries = (ArrayList<HistoryEntry>) objectStore.getList("history_entries", HistoryEntry.class);
            }else{
                historyEntries = new ArrayList<HistoryEntry>();
            }

            // A stored entry counts as the same notification if any one test holds, with case
            // ignored: same collapse key unless it is "do_not_collapse", same sent time, or same
            // message id. For example, a check of ("do_not_collapse", time "100", id "a") does not
            // match a stored ("do_not_collapse", "200", "b"), but it matches a stored ("x", "100",
            // "c") on time, so it returns false and stores nothing.
            for(HistoryEntry entry : historyEntries)
                if(
                        (checkable.getCollapse_key().equalsIgnoreCase(entry.getCollapse_key()) && !checkable.getCollapse_key().equalsIgnoreCase("do_not_collapse")) ||
                        checkable.getGoogleSentTime().equalsIgnoreCase(entry.getGoogleSentTime()) ||
                        checkable.getGoogleMessageId().equalsIgnoreCase(entry.getGoogleMessageId()))
                    return false;

            // Reached only when no entry matched.
            historyEntries.add(checkable);
            objectStore.storeList("history_entries", historyEntries);
            return true;
        }

        // A null entry is reported as not new, and nothing is stored.
        return false;
    }
}
