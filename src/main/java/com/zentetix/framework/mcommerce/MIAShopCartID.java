package com.zentetix.framework.mcommerce;

/**
 * Identifies a cart on the back end: the app's user id and the shopper's session id, sent as
 * "userid" and "session_id" with every cart call.
 */
public class MIAShopCartID {

    private String userID;
    private String sessionID;

    /**
     * Both ids are kept exactly as given, null included, and no method changes them later.
     */
    public MIAShopCartID(String userID, String sessionID) {
        this.userID = userID;
        this.sessionID = sessionID;
    }

    public String getUserID() {
        return userID;
    }

    public String getSessionID() {
        return sessionID;
    }
}
