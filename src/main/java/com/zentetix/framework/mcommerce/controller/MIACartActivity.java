package com.zentetix.framework.mcommerce.controller;

import android.os.Bundle;

import com.zentetix.framework.R;
import com.zentetix.framework.core.UIServiceBaseActivity;
import com.zentetix.framework.mcommerce.CartPanel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Screen of the "miacartcontroller" controller: the cart with its lines, quantities, prices and
 * checkout, shown by a CartFragment that fills the screen. The controller's fields and its
 * controller_args (a JSON object) arrive as intent extras and become the fragment's component
 * args ("channel_id", "title") and cart info ("endpoint", "userid", "session_id").
 */
public class MIACartActivity extends UIServiceBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mia_cart_activity);

        // The same args object becomes both the component's "args" and the cart info given to the
        // panel.
        JSONObject args = readArgs();
        JSONObject component = new JSONObject();
        try {
            component.put("args", args);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        cartPanel = new CartPanel(this);
        // A recreated activity finds the retained fragment again, so only the first creation adds it.
        if (savedInstanceState == null) {
            cartPanel.load(component, args, null, false);
        }
    }

    private JSONObject readArgs() {
        JSONObject args = new JSONObject();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return args;
        }

        try {
            // Every extra is stored as its text, so numbers and booleans arrive as strings.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    args.put(key, value.toString());
                }
            }

            // controller_args is merged after the plain extras, so its keys override an extra of
            // the same name. Its raw text also stays in args under "controller_args".
            Object controllerArgs = extras.get("controller_args");
            // Text that does not start with "{" after trimming is not parsed and adds no keys.
            if (controllerArgs != null && controllerArgs.toString().trim().startsWith("{")) {
                JSONObject parsed = new JSONObject(controllerArgs.toString());
                Iterator<String> keys = parsed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // opt keeps each parsed value's own type, so nested objects and arrays stay
                    // JSON values, not strings.
                    args.put(key, parsed.opt(key));
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return args;
    }
}
