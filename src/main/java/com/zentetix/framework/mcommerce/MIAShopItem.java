package com.zentetix.framework.mcommerce;

import org.json.JSONObject;

/**
 * Wraps an item JSON object and caches its "productid" and "uniqueid" for ID comparisons.
 */
public class MIAShopItem {
    private JSONObject item;

    private String productID;
    private String itemID = null;

    public MIAShopItem(JSONObject info) {
        setInfoDict(info);
    }

    /**
     * Allows to set the information of the ShopItem
     *
     * @param info
     */
    public void setInfoDict(JSONObject info) {
        // info must not be null, because optString on it would throw. Missing keys give "" rather
        // than null, so the ID comparisons then match only "".
        this.item = info;
        productID = item.optString("productid");
        itemID = item.optString("uniqueid");
    }

    /**
     * returns the item object
     *
     * @return
     */
    public JSONObject getItem() {
        return item;
    }

    /**
     * Compares, ignoring case, the value stored under the key with the one offered
     *
     * @param key
     * @param value
     * @return
     */
    public boolean compareForkey(String key, String value) {
        // optString never returns null, so this is false only when item is null or the values
        // differ, ignoring case.
        return item != null && item.optString(key) != null ? item.optString(key).equalsIgnoreCase(value) : false;
    }

    /**
     * Compares if the productID is the same that the one offered
     *
     * @param otherProductId
     * @return
     */
    public boolean compareProductID(String otherProductId) {
        // A null argument gives false.
        return productID != null ? productID.equalsIgnoreCase(otherProductId) : false;
    }

    /**
     * Compares if the itemID of the ShopItem is the same that the one offered
     *
     * @param itemID
     * @return
     */
    public boolean compareItemID(String itemID) {
        return this.itemID != null ? this.itemID.equalsIgnoreCase(itemID) : false;
    }

    /**
     * returns the itemID of the item
     *
     * @return
     */
    public String getItemID() {
        return this.itemID;
    }
}
