package com.zentetix.framework.mcommerce;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Local copy of one cart: its id on the back end and its items in the order the back end lists
 * them.
 */
public class MIAShopCart {

    private MIAShopCartID cartID;
    private ArrayList<MIAShopItem> items = new ArrayList<MIAShopItem>();

    public MIAShopCart(MIAShopCartID cartID) {
        this.cartID = cartID;
    }

    public MIAShopCartID getCartID() {
        return cartID;
    }

    /**
     * Number of item lines in the cart.
     */
    public int getCount() {
        return items.size();
    }

    /**
     * Null for an index outside the cart.
     */
    public MIAShopItem readItemAtIndex(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Returns the first item with a matching id, or null.
     */
    public MIAShopItem itemWithId(String itemID) {
        for (MIAShopItem item : items) {
            if (item.compareItemID(itemID)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the items with the "items" list of a cart response; the list may come as a
     * JSONArray or, from a Gson-parsed response, as a list of maps.
     */
    void setItemsFromResponse(JSONObject response) {
        // The new list is built apart and swapped in whole. A missing or unknown "items" value
        // empties the cart, and elements that are not objects are skipped.
        ArrayList<MIAShopItem> newItems = new ArrayList<MIAShopItem>();
        Object list = response != null ? response.opt("items") : null;
        if (list instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) list).length(); i++) {
                JSONObject item = toJSONObject(((JSONArray) list).opt(i));
                if (item != null) newItems.add(new MIAShopItem(item));
            }
        } else if (list instanceof Collection) {
            for (Object element : (Collection) list) {
                JSONObject item = toJSONObject(element);
                if (item != null) newItems.add(new MIAShopItem(item));
            }
        }
        items = newItems;
    }

    /**
     * An item already in the cart (same item id) is replaced in place; a new one goes last.
     */
    void putItem(MIAShopItem newItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).compareItemID(newItem.getItemID())) {
                // The line keeps its place in the list.
                items.set(i, newItem);
                return;
            }
        }
        items.add(newItem);
    }

    void removeItem(MIAShopItem item) {
        // Removes the first element equal to item; nothing happens if it is absent.
        items.remove(item);
    }

    void clear() {
        items.clear();
    }

    private static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        } else if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        return null;
    }
}
