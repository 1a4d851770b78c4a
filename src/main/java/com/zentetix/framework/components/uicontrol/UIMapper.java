/*
 * Picks a concrete UIControl for a UI view identifier and builds it with the given context,
 * component JSON, action listener, name, properties and dispatcher. Every branch passes the same
 * seven arguments unchanged, so adding a control type only means adding one more identifier test.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;

import com.zentetix.framework.components.MIADispatcher;

import org.json.JSONObject;

/**
 * UIMapper
 * UIControl Factory
 *
 */
public class UIMapper {

    /**
     * Instantiate the UI depending on the identifier
     */
    public static UIControl instantiateUIControl(Context context,
                                                 JSONObject component,
                                                 UIActions uiActionListener,
                                                 String ui_view_identifier,
                                                 String ui_view_name,
                                                 JSONObject ui_view_properties,
                                                 MIADispatcher screenRenderer) {
        // A null identifier skips every test and falls through to the default control instead of
        // throwing.
        if (ui_view_identifier != null) {
            // Matching ignores case, so "MIA.UI.Button" and "mia.ui.button" build the same
            // control; the tests run in order and the first match returns.
            if (ui_view_identifier.equalsIgnoreCase("mia.ui.search_view")) return new MIAUISearchView(context, component, uiActionListener, ui_view_identifier, ui_view_name, ui_view_properties, screenRenderer);
            else if (ui_view_identifier.equalsIgnoreCase("mia.ui.search_view_tmpl1")) return new MIAUISearchViewTmpl1(context, component, uiActionListener, ui_view_identifier, ui_view_name, ui_view_properties, screenRenderer);
            else if (ui_view_identifier.equalsIgnoreCase("mia.ui.button")) return new MIAUIButton(context, component, uiActionListener, ui_view_identifier, ui_view_name, ui_view_properties, screenRenderer);
            else if (ui_view_identifier.equalsIgnoreCase("mia.ui.label")) return new MIAUILabel(context, component, uiActionListener, ui_view_identifier, ui_view_name, ui_view_properties, screenRenderer);
            else if (ui_view_identifier.equalsIgnoreCase("mia.ui.view")) return new MIAUIView(context, component, uiActionListener, ui_view_identifier, ui_view_name, ui_view_properties, screenRenderer);
        }

        // Reached for null or unrecognised identifiers, so the method never returns null.
        return new DefaultUIControl(context, component, uiActionListener, ui_view_identifier, ui_view_name, ui_view_properties, screenRenderer);
    }
}
