/*
 * Resolves dotted expressions of the form $mia.<kind>.<key> into string values: resource strings,
 * the session token and app settings, device location and loyalty entries, or, through getContext,
 * a key in a context map. Each expression is split on dots and dispatched on its second segment.
 * Malformed input is reported by building a MIASquidException and printing its stack trace at
 * once, without throwing to the caller, and anything that cannot be resolved is returned
 * unchanged.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.zentetix.framework.components.exceptions.MIASquidException;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.LocationProvider;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.core.UserData;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

public class MIASquid {

    /**
     * For example, "$mia.res.string.title" returns the string resource named title, and
     * "$mia.location.lat" returns the current latitude as text. An unknown kind leaves ret as the
     * input, so the expression comes back as is.
     */
    public static String get(Context context, String squid_exp) {
        String ret = squid_exp;
        String[] parse_exp = parse_exp(squid_exp);
        // An expression without a dot splits into one segment and is only logged.
        if(parse_exp != null && parse_exp.length >= 2) {

            if(parse_exp[0].compareToIgnoreCase("$mia") != 0) {
                try {
                    throw new MIASquidException(squid_exp, "invalid first param exp");
                } catch (MIASquidException e) {
                    e.printStackTrace();
                }
            } else {
                if(parse_exp[1].compareToIgnoreCase("res") == 0) {
                    if(parse_exp.length >= 3 && parse_exp[2].compareToIgnoreCase("string") == 0) {
                        if(parse_exp.length < 4) {
                            try {
                                throw new MIASquidException(squid_exp, "invalid res string");
                            } catch (MIASquidException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String value = parse_exp[3];
                            // getIdentifier gives 0 for an unknown name, and getString(0) throws
                            // NotFoundException, which is caught so the input is returned.
                            int identifier = 0;
                            try {
                                if(value != null && value.length() > 0)
                                    identifier = context.getResources().getIdentifier(value, "string", context.getPackageName());
                                ret = context.getResources().getString(identifier);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if(parse_exp[1].compareToIgnoreCase("app_settings") == 0) {
                    // This length check only logs; parse_exp[2] is read only when it is present.
                    if(parse_exp.length < 3) {
                        try {
                            throw new MIASquidException(squid_exp, "invalid setting");
                        } catch (MIASquidException e) {
                            e.printStackTrace();
                        }
                    } else if(parse_exp[2].compareToIgnoreCase("token") == 0) {
                        Logger.onChannel(Channel.DEBUG, "# SQUID IS TRYING TO GET SESSION TOKEN");
                        // Read from the session manager under the token key and cast to String.
                        ret = (String) SessionProvider.sessionManager(context).get(UserData.KEY_TOKEN);
                    } else
                        if(IPConstants.getKeySafely(parse_exp[2]) == null) {
                            ret = squid_exp;
                        } else {
                            ret = IPConstants.getKeySafely(parse_exp[2]);
                        }
                } else if(parse_exp[1].compareToIgnoreCase("location") == 0)  {
                    if(parse_exp.length < 3) {
                        try {
                            throw new MIASquidException(squid_exp, "invalid setting");
                        } catch (MIASquidException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LocationProvider locationProvider = new LocationProvider(context);
                        // Only "lat" picks latitude; any other third segment returns longitude.
                        if(parse_exp[2].compareToIgnoreCase("lat") == 0) {
                            ret = String.valueOf(locationProvider.getPosition().getLat());
                        } else {
                            ret = String.valueOf(locationProvider.getPosition().getLng());
                        }
                    }
                } else if(parse_exp[1].compareToIgnoreCase("loyalty") == 0) {
                    if(parse_exp.length < 3) {
                        try {
                            throw new MIASquidException(squid_exp, "invalid setting");
                        } catch (MIASquidException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stored entries are looked up under "loyalty." plus the key; an absent entry
                    // leaves the expression unchanged.
                    ObjectStore objectStore = new ObjectStore(context);
                    if(parse_exp.length >= 3 && objectStore.contains("loyalty."+parse_exp[2]))
                        ret = objectStore.get("loyalty."+parse_exp[2], String.class);
                }
                squid_exp = ret;
            }

        } else {
            try {
                throw new MIASquidException(squid_exp, "invalid exp");
            } catch (MIASquidException e) {
                e.printStackTrace();
            }
        }

        return squid_exp;
    }

    public static String getContext(Activity activity, String squid_exp) {
        // Resolves against the values Utils.getBundleValues reads from the activity.
        return getContext(Utils.getBundleValues(activity), squid_exp);
    }

    /**
     * Only a MIABaseComponent whose container has an activity yields a value; otherwise null is
     * returned. The container's instance id is appended to the expression, so "$mia.context.user"
     * in instance "home" looks up the key "user_home".
     */
    public static String getContext(Object object, String squid_exp) {
        String instance_id = null, context_value = null;
        Activity activity = null;
        if (object instanceof MIABaseComponent) {
            instance_id = ((MIABaseComponent) object).getMiaBaseComponentContainer().getInstance_id();
            activity = ((MIABaseComponent) object).getMiaBaseComponentContainer().getActivity();
        }
        if (instance_id != null && activity != null) {
            HashMap<String, Object> intentValues = Utils.getBundleValues(activity);
            context_value = getContext(intentValues, squid_exp + "_" + instance_id);
        }
        return context_value;
    }

    /**
     * Only the context kind is resolved: "$mia.context.city" returns String.valueOf of the map
     * entry city, which is the text "null" when the key is absent. With no third segment, the
     * whole expression is used as the key.
     */
    public static String getContext(HashMap<String, Object> context, String squid_exp) {
        String ret = squid_exp;
        String[] parse_exp = parse_exp(squid_exp);
        if(parse_exp != null && parse_exp.length >= 2) {

            if(parse_exp[0].compareToIgnoreCase("$mia") != 0) {
                try {
                    throw new MIASquidException(squid_exp, "invalid first param exp");
                } catch (MIASquidException e) {
                    e.printStackTrace();
                }
            } else {
                if(parse_exp[1].compareToIgnoreCase("context") == 0) {
                    if(parse_exp.length < 3) {
                        try {
                            throw new MIASquidException(squid_exp, "invalid setting");
                        } catch (MIASquidException e) {
                            e.printStackTrace();
                        }
                    }
                    Object object = null;
                    object = context.get(parse_exp.length < 3 ? squid_exp : parse_exp[2]);

                    String val = String.valueOf(object);
                    ret = val;
                }
                squid_exp = ret;
            }

        } else {
            try {
                throw new MIASquidException(squid_exp, "invalid exp");
            } catch (MIASquidException e) {
                e.printStackTrace();
            }
        }

        return squid_exp;
    }

    /**
     * Any leading dollar sign counts, not only "$mia".
     */
    public static boolean isSquid(String string) {
        return string.startsWith("$");
    }

    /**
     * Returns the last dotted segment, such as "token" for "$mia.app_settings.token", or null for
     * a string that is not an expression.
     */
    public static String getKey(String string) {
        String s;
        if (isSquid(string)) {
            String[] pieces = parse_exp(string);
            s = pieces[pieces.length-1];
        } else {
            s = null;
        }
        return s;
    }

    /**
     * The dot is escaped because split takes a regular expression; split also drops trailing empty
     * segments.
     */
    private static String[] parse_exp(String squid_exp) {
        return squid_exp.split("\\.");
    }
}
