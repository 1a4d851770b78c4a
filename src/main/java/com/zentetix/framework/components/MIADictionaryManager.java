package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * MIADictionaryManager.java
 *
 * @brief MIADictionaryManager is a component that converts messages into signals...
 *
 */
@Receptors(
        value = {
                @Receptor( value= { "r_get_objects"        , "getObjects"  } ),
                @Receptor( value= { "r_get_keys"           , "getKeys"     } ),
                @Receptor( value= { "r_get_dictionary"     , "getDictionary"} ),
                @Receptor( value= { "r_get_count"          ,  "getCount"   } ),
                @Receptor( value= { "r_get_object"         ,  "getObject"  } ),
                @Receptor( value= { "r_set_dictionary"     , "setDictionary"} ),
                @Receptor( value= { "r_set_object"         , "setObject"   } ),
                @Receptor( value= { "r_add_objects"        , "setObjects"  } )  ,
                @Receptor( value= { "r_remove_all_objects" , "removeAllObjects"} ),
                @Receptor( value= { "r_remove_object"      , "removeObject" } )
        }
)
@Signals({
        // Each getter fires its result through these signals instead of returning it;
        // onMessageReceived always returns null.
        @Signal(value = {"s_dictionary"     , "onDictionary"  }),
        @Signal(value = {"s_all_keys"       , "onAllKeys"     }),
        @Signal(value = {"s_all_objects"    , "onAllObjects"  }),
        @Signal(value = {"s_count"          , "onCount"       }),
        @Signal(value = {"s_object"         , "onObject"      } )
})
public class MIADictionaryManager extends MIABaseComponent {

    //
    // private fields
    private String key;
    // When true, setDictionary replaces each value by its resolved squid string.
    private boolean squid;
    private JSONObject dictionary;

    //
    // this component has no UI
    @Override
    public boolean hasUI() { return false; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //
        // do not destroy if device is rotated because the definition is still the same
        setRetainInstance(true);
        //
        // read the key used by setObject
        try {
            // A missing args object throws a NullPointerException here, which the catch turns into
            // a null key, and setObject then does nothing.
            key = this.getComponent().optJSONObject("args").optString("key");
        } catch (Exception ex) { key = null; }
        //
        // is squid enabled...
        try {
            squid = this.getComponent().optJSONObject("args").optBoolean("enable_squid");
        } catch (Exception ex) { squid = false; }
        //
        // read initial dictionary
        try {
            // A null dictionary makes the getters other than getDictionary and getCount silently
            // do nothing until setDictionary or setObjects provides one.
            dictionary = this.getComponent().optJSONObject("args").optJSONObject("dictionary");
        } catch (Exception t) { dictionary = null; }
        //
        // component is ready
        componentIsReady();
    }

    /**
     * @brief Objects received from interconnector
     * @param componentID The component UUID in this controller
     * @param componentType The type of component: i.e: iphone.text_edit
     * @param message this message object received from MessageModel target
     */
    @Override
    public Object onMessageReceived(String componentID, String componentType, Object message) {
        return null;
    }

    /**
     * @brief resolve a squid value, keeping the original value if it can't be resolved
     * @param squid
     * @return the resolved value
     */
    private String resolveSquid(Object squid) {
        // If resolving gives null, another squid, "null" or "", the input string is kept; every
        // result is a String, so numbers and nested objects become text.
        String resolved = squid == null ? null : squid.toString();
        if(MIASquid.isSquid(resolved)) {
            //
            // resolve squid
            resolved = MIASquid.get(getContext(), resolved);
            //
            // try to get a value
            if(resolved == null || MIASquid.isSquid(resolved) || resolved.equalsIgnoreCase("null") || resolved.length()==0) {
                //
                // restore
                resolved = squid==null?null:squid.toString();
            }
        }
        //
        // return
        return resolved;
    }
    //
    // connectors
    private void getObjects(Object params) {
        if(dictionary == null) {
            return;
        }
        // build array of values and fire a signal
        JSONArray array = new JSONArray();
        //
        // add all values
        Iterator<String> keys = dictionary.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object val = dictionary.opt(key);
            // Values keep the dictionary's key iteration order, which JSONObject does not
            // guarantee.
            array.put(val);
        }
        //
        // send signal
        this.fireSignal("onAllObjects", array);
    }

    /**
     * @brief get all keys from the dictionary
     * @param params
     */
    private void getKeys(Object params) {
        if(dictionary == null) {
            return;
        }
        // build array of keys and fire a signal
        JSONArray array = new JSONArray();
        //
        // add all keys
        Iterator<String> keys = dictionary.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            array.put(key);
        }
        //
        // send signal
        this.fireSignal("onAllKeys" , array );
    }

    /**
     * @brief get complete dictionary
     * @param params
     */
    private void getDictionary(Object params) {
        //
        // fire the signal and return
        this.fireSignal("onDictionary" , dictionary );
    }

    /**
     * @brief get elements count, if no dictionary is found then return zero
     * @param params
     */
    private void getCount(Object params) {
        // A missing dictionary reports 0 rather than staying silent.
        this.fireSignal("onCount", dictionary == null ? 0 : dictionary.length() );
    }

    /**
     * @brief get the element stored under the requested key
     * @param key
     */
    private void getObject(Object key) {
        if(dictionary == null || key == null) {
            return;
        }
        //
        // look up the element
        Object _val = dictionary.opt(key.toString());
        //
        // if value, then fire signal
        if(_val != null) {
            // No signal fires for a missing key, so listeners get no "not found" reply.
            this.fireSignal("onObject" , _val);
        }
    }

    /**
     * @brief set the full dictionary overwriting any previous data in the dictionary
     * @param dictionary
     */
    private void setDictionary(Object dictionary) {
        // The caller's object is stored by reference unless squid is on, in which case a new
        // resolved copy replaces it.
        if(dictionary == null || !(dictionary instanceof JSONObject)) {
            return;
        }
        //
        // overwrite
        this.dictionary = (JSONObject)dictionary;
        //
        // scan and resolve squid
        if(this.squid) {
            JSONObject _oDictionary = new JSONObject();
            //
            // add all values
            Iterator<String> keys = this.dictionary.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                Object val = this.dictionary.opt(key);
                val = resolveSquid(val);
                try {
                    _oDictionary.put(key,val);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            //
            // copy the dictionary
            this.dictionary = _oDictionary;
        }
        //
    }

    /**
     * @brief set one object in the dictionary with the desired key as dictionary "key"
     * @param object
     */
    private void setObject(Object object) {
        // The key comes from configuration, so setObject always writes the same entry; it does
        // nothing before a dictionary exists.
        if(key == null || object == null || dictionary == null) {
            return;
        }

        try {
            dictionary.put(key, object);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @brief set/add one or more objects into the current dictionary
     *        if a key already exists it will be overwritten by the "new" one...
     * @param dictionary
     */
    private void setObjects(Object dictionary) {
        if(dictionary == null || !(dictionary instanceof JSONObject)) {
            return;
        }
        //
        // overwrite
        JSONObject _oDictionary = (JSONObject)dictionary;
        //
        // add or update all keys
        // if no dictionary then use _oDictionary,
        // else , scan and update
        if(this.dictionary == null) {
            //
            // copy the dictionary
            this.dictionary = _oDictionary;
        }
        else {
            //
            // update values
            Iterator<String> keys = _oDictionary.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                Object val = _oDictionary.opt(key);
                try {
                    //
                    // push into the current dictionary
                    this.dictionary.put(key,val);
                } catch (JSONException ex) { ex.printStackTrace(); }
            }
        }
        //
        //
    }

    /**
     * @brief replace the dictionary with an empty one
     * @param params
     */
    private void removeAllObjects(Object params) {
        // Leaves an empty dictionary rather than null, so later setObject calls work.
        this.dictionary = new JSONObject();
    }

    /**
     * @brief remove an object from the dictionary. The received parameter will be cast to string and
     * @brief the value will be used to search for the hash-table key to remove the object
     * @param key this key must be converted to string and then used to remove the object
     */
    private void removeObject(Object key) {
        if(key == null || dictionary == null) {
            return;
        }
        //
        // get the string from the hash table and then remove the object
        String _key = key.toString();
        // Removing a key that is absent does nothing.
        dictionary.remove(_key);
        //
        //
    }
}
