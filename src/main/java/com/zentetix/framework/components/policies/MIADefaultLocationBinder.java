/*
 * Reads each object of a JSON array by position and maps it to a map location, a title, a subtitle
 * and an image. Each text getter tries a primary key and then a fallback key: name then title,
 * address then subtitle, image then picture. It logs the chosen value on the debug channel. A
 * position with no object makes obj.has throw inside the try, so the text getters return null
 * there, as getLocation does.
 */
package com.zentetix.framework.components.policies;

import com.google.android.gms.maps.model.LatLng;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIADefaultLocationBinder extends MIABaseBindingLocation {
    public MIADefaultLocationBinder(JSONArray data) {
        super(data);
    }

    @Override
    public LatLng getLocation(int position) {
        // Stays null when no object exists at the position, or when lat and lng are not both
        // Double or both String. Mixed types, or an Integer such as 45, also give null.
        LatLng latlng = null;
        if (MIADefaultLocationBinder.this.data.optJSONObject(position) != null) {
            Object lat, lng;
            JSONObject obj = MIADefaultLocationBinder.this.data.optJSONObject(position);
            lat = obj.opt("lat");
            lng = obj.opt("lng");

            // Two numeric doubles are used as they are.
            if (lat instanceof Double && lng instanceof Double) {
                latlng = new LatLng((Double) lat, (Double) lng);
            } else if (lat instanceof String && lng instanceof String) {
                // Each string is parsed on its own and falls back to 0 when it does not parse. For
                // example, lat "45.4" and lng "abc" give LatLng(45.4, 0).
                double doubleLat = 0;
                try {
                    doubleLat = Double.parseDouble(lat.toString());
                } catch (Exception e) {
                    doubleLat = 0;
                }

                double doubleLng = 0;
                try {
                    doubleLng = Double.parseDouble(lng.toString());
                } catch (Exception e) {
                    doubleLng = 0;
                }
                latlng = new LatLng(doubleLat, doubleLng);
            }
        }
        return latlng;
    }

    @Override
    public String getTitle(int position) {
        String title = null;
        JSONObject obj = null;
        try {
            obj = MIADefaultLocationBinder.this.data.optJSONObject(position);
            // Starting from "" lets the fallback run: a non-empty name wins, otherwise title is
            // used, and with neither the result stays "". A missing object at the position throws
            // on obj.has and ends in the catch, so the method returns null.
            title = "";
            if (title == null || title.length() == 0) {
                if (obj.has("name") && obj.opt("name") != null)
                    title = obj.optString("name");
            }
            if (title == null || title.length() == 0) {
                if (obj.has("title") && obj.opt("title") != null)
                    title = obj.optString("title");
            }
            Logger.onChannel(Channel.DEBUG, "# for title, returning : " + title);
        } catch (Exception e) {
            e.printStackTrace();
            title = null;
        }
        return title;
    }

    @Override
    public String getSubtitle(int position) {
        String description = null;
        JSONObject obj = null;
        try {
            obj = MIADefaultLocationBinder.this.data.optJSONObject(position);
            // Same pattern: address first, then subtitle when address is absent or empty.
            description = "";
            if (description == null || description.length() == 0) {
                if (obj.has("address") && obj.opt("address") != null)
                    description = obj.optString("address");
            }
            if (description == null || description.length() == 0) {
                if (obj.has("subtitle") && obj.opt("subtitle") != null)
                    description = obj.optString("subtitle");
            }
            Logger.onChannel(Channel.DEBUG, "# for description, returning : " + description);
        } catch (Exception e) {
            e.printStackTrace();
            description = null;
        }
        return description;
    }

    @Override
    public String getImage(int position) {
        String image = null;
        JSONObject obj = null;
        try {
            obj = MIADefaultLocationBinder.this.data.optJSONObject(position);
            // Same pattern: image first, then picture. The value is returned as stored, with no
            // check of its form.
            image = "";
            if (image == null || image.length() == 0) {
                if (obj.has("image") && obj.opt("image") != null)
                    image = obj.optString("image");
            }
            if (image == null || image.length() == 0) {
                if (obj.has("picture") && obj.opt("picture") != null)
                    image = obj.optString("picture");
            }
            Logger.onChannel(Channel.DEBUG, "# for image, returning : " + image);
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

}
