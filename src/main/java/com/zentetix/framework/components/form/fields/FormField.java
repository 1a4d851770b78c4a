/*
 * Abstract base of all form fields: it keeps the form component, context, container and JSON
 * definition, inflates the view named by the definition's control_template and applies per-tag
 * styles to it. Most subclasses call getView here first and then read their widgets out of the
 * returned view, and styleView needs that view to exist. It answers the group and field names for
 * serialization from group_name and name, and leaves value get and set, validation and clearing to
 * subclasses.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.transformers.OptimusPrime;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class FormField implements FormSerializationListener {

    protected MIAFormComponent miaFormComponent;

    protected Context context;
    protected ViewGroup container;
    protected JSONObject field;
    protected boolean allows_responder_chain;
    protected boolean hidden;

    protected View view;

    public FormField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        this.miaFormComponent = miaFormComponent;
        this.context = context;
        this.container = container;
        this.field = field;
        this.allows_responder_chain = allows_responder_chain;
        this.hidden = hidden;
    }

    public View getView() {
        // Without control_template a new blank View is made on every call, replacing any earlier
        // one; with it the layout is inflated once and cached in view.
        if(!field.has("control_template")) view = new View(context);
        if(view == null) {
            // The template name is lowercased and looked up as a layout resource of the app
            // package, then inflated against the container for its layout params without attaching
            // to it.
            view = LayoutInflater.from(context).inflate(context.getApplicationContext().getResources().getIdentifier(field.optString("control_template").toLowerCase(), "layout", context.getPackageName()), container, false);
            // OptimusPrime receives the template name in its original case together with the
            // freshly inflated view.
            OptimusPrime.getInstance().transform(field.optString("control_template"), view);
        }
        return view;
    }

    public void styleView() {
        if(field.has("style")) {
            // Each key of style names a view tag inside the field's view, and its value is the
            // style object bound to that tagged view; view must already be set by getView.
            for(Iterator<String> styleKeys = field.optJSONObject("style").keys(); styleKeys.hasNext();) {
                String styleKey = styleKeys.next();
                JSONObject styleValue = field.optJSONObject("style").optJSONObject(styleKey);
                MIAStyler.bindStyle(context, view.findViewWithTag(styleKey), styleValue);
            }
        }
    }

    public JSONObject getJSONObject() {
        return field;
    }

    @Override
    public String onGroupRequested() {
        // optString yields an empty string when group_name or name is absent.
        return field.optString("group_name");
    }

    @Override
    public String onFieldRequested() {
        return field.optString("name");
    }

    public boolean isHidden() {
        return hidden;
    }

    public abstract boolean checkFieldValidity();
    public abstract void clearField();
}
