/*
 * Shows a full-screen "no data" placeholder built in code from the component's args: a background
 * image, a large glyph in the FontAwesome typeface and a localized message, each styled from
 * args.style. The host view group passed to onCreateView is kept, and show and dismiss change its
 * visibility; it starts hidden. Data-source messages drive it: errorCodeReceived and nodata show
 * it, data hides it, and dataChanged decides from the payload. Tapping the centered glyph and
 * message asks the data source, locally and in the parent container, to reload. Once all
 * components are ready, the view is padded down below any search bar or pager indicator.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.canttouchthis.CantTouchThisLinearLayout;
import com.zentetix.framework.utils.canttouchthis.CantTouchThisListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receptor pairs link the names r_show and r_dismiss to the two private methods that change
 * the host's visibility.
 */
@Receptors({
        @Receptor({"r_show", "uiNoDataViewShow"}),
        @Receptor({"r_dismiss", "uiNoDataViewDismiss"})
})
public class MIANoDataViewComponent extends MIABaseComponent {

    private LinearLayout container;
    // Host view group given to onCreateView; every show or dismiss sets its visibility.
    private ViewGroup vcontainer = null;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vcontainer, Bundle savedInstanceState) {
        // Stored before registering with the dispatcher, because any message handled after
        // registration reads this field to change visibility.
        this.vcontainer = vcontainer;

        try {
            // Registers under this component's uid and name with data_source_uid from args; a
            // failure, such as missing args, is only logged and the view is still built.
            getMiaBaseComponentContainer().getDispatcher().registerComponent(onUidRequested(), onNameRequested(),
                    getComponent().optJSONObject("args").optString("data_source_uid"), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        container = new LinearLayout(getActivity());

        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        container.setOrientation(LinearLayout.VERTICAL);

        // The listener set below only logs each reported touch on the debug channel.
        CantTouchThisLinearLayout linearLayout = new CantTouchThisLinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setBackgroundColor(Color.TRANSPARENT);

        linearLayout.setOnTouchThisListener(new CantTouchThisListener() {
            @Override
            public void onTouchThis() {
                Logger.onChannel(Channel.DEBUG, "# touched this layout! you can't touch!");
            }
        });

        container.addView(linearLayout);

        // White RelativeLayout that stacks the background image under the centered glyph and
        // message.
        RelativeLayout inner = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inner.setLayoutParams(innerParams);
        inner.setGravity(Gravity.CENTER);
        inner.setBackgroundColor(Color.WHITE);
        linearLayout.addView(inner, innerParams);

        ImageView bgImage = new ImageView(getActivity());
        RelativeLayout.LayoutParams bgImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgImage.setId(R.id.mia_no_data_director_bg_image);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Defaults to an empty name when args is absent; the name is also kept as the image view's
        // tag.
        String image_value = "";

        if (getComponent().has("args"))
            image_value = getComponent().optJSONObject("args").optString("bg_image");

        bgImage.setTag(image_value);

        Drawable drawable = null;
        try {
            // Tries the bitmap loader first, with the key derived from the name; a null result
            // falls through to the bundled-resource lookup below.
            drawable = BitmapLoader.getImage(IPConstants.getKeySafely(image_value), getActivity());


            if (drawable == null) {
                // fall back to a bundled drawable resource of the same name
                try {
                    // getIdentifier returns 0 when no drawable has this name, and getDrawable(0)
                    // throws, so the catch leaves drawable null and the image view stays empty but
                    // visible.
                    drawable = getContext().getResources().getDrawable(getContext().getApplicationContext().getResources().getIdentifier(image_value,
                            "drawable", getContext().getPackageName()));
                } catch (Exception e) {
                    e.printStackTrace();
                    drawable = null;
                }
            }

            if (drawable != null)
                bgImage.setImageDrawable(drawable);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the loader path hides the image view entirely, unlike a merely missing
            // image.
            bgImage.setVisibility(View.GONE);
        }

        inner.addView(bgImage, bgImageParams);

        LinearLayout centered = new LinearLayout(getContext());
        centered.setOrientation(LinearLayout.VERTICAL);
        centered.setGravity(Gravity.CENTER);

        // Clickable and focusable so that the wrap-content block holding the glyph and message
        // receives the tap that triggers a reload.
        centered.setClickable(true);
        centered.setFocusable(true);

        RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the glyph and message block over the full-size background image.
        centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        inner.addView(centered, centeredParams);

        TextView noDataGlyph = new TextView(getActivity());
        noDataGlyph.setTextSize(TypedValue.COMPLEX_UNIT_SP, 200);
        noDataGlyph.setTextColor(Color.LTGRAY);
        noDataGlyph.setId(R.id.mia_no_data_director_no_data_glyph);

        // The glyph is the text of args.no_data_glyph, rendered in FontAwesome at 200 sp.
        noDataGlyph.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome"));

        noDataGlyph.setTag("no_data_glyph");
        String no_data_glyph_text = getComponent().optJSONObject("args").optString("no_data_glyph");
        noDataGlyph.setText(no_data_glyph_text);
        noDataGlyph.setGravity(Gravity.CENTER);

        // The density is cast to int before it is multiplied, so at density 3 each side gets 72
        // px.
        noDataGlyph.setPadding((int) getResources().getDisplayMetrics().density * 24, (int) getResources().getDisplayMetrics().density * 24,
                (int) getResources().getDisplayMetrics().density * 24, (int) getResources().getDisplayMetrics().density * 24);

        centered.addView(noDataGlyph, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // optString yields an empty string when no_data_glyph is missing, and an empty glyph is
        // removed from layout so the message sits alone in the centered block.
        if (noDataGlyph.getText().toString().length() == 0) {
            noDataGlyph.setVisibility(View.GONE);
        }

        TextView noDataMessage = new TextView(getActivity());
        noDataMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        noDataMessage.setTextColor(Color.LTGRAY);
        noDataMessage.setGravity(Gravity.CENTER);
        noDataMessage.setId(R.id.mia_no_data_director_no_data_message);
        noDataMessage.setTag("no_data_message");

        noDataMessage.setPadding((int) getResources().getDisplayMetrics().density * 24, 0, (int) getResources().getDisplayMetrics().density * 24, 0);


        try {
            String text;
            // The text is passed through localizeRaw; if that throws, the message stays empty but
            // is still added.
            text = StringUtils.localizeRaw(getContext(), getComponent().optJSONObject("args").optString("no_data_message"));

            noDataMessage.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        centered.addView(noDataMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        centered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                try {
                    object.put("unlock", "unlock");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A tap only requests a reload; visibility is left to the events handled in
                // onMessageReceived.
                refreshController();
            }
        });


        // Each style entry below is applied in its own try, so a missing style object or an
        // unparsable value skips only that entry and keeps the default set above, such as light
        // gray text.
        JSONObject style = getComponent().optJSONObject("args").optJSONObject("style");
        try {
            noDataMessage.setTextColor(ColorParser.parseColor(style.optString("message_color")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            noDataGlyph.setTextColor(ColorParser.parseColor(style.optString("glyph_color")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty or non-numeric message_lines value throws and is skipped; 0 also leaves the
            // line count unlimited.
            int lines = Integer.valueOf(style.optString("message_lines"));
            if (lines != 0)
                noDataMessage.setMaxLines(lines);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bgImage.setBackgroundColor(ColorParser.parseColor(style.optString("image_bg_color")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Overrides the 20 sp default; for example "16" gives 16 sp, while an empty value
            // throws and keeps 20.
            noDataMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(style.optString("message_font_size")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The host stays hidden until a show event arrives.
        vcontainer.setVisibility(View.GONE);

        return (this.container == null ? new View(getActivity()) : this.container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is hidden here as well as in onCreateView, and then the component reports
        // itself ready.
        vcontainer.setVisibility(View.GONE);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        // A failed margin lookup leaves the top padding at 0.
        int topMargin = 0;
        try {
            topMargin = getTopMargin();
        } catch (Exception e) {

        }
        // Top padding moves the content below the bars that getTopMargin counts.
        container.setPadding(0, topMargin, 0, 0);
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        // Any message that is not a MessageModel is treated as an empty model.
        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        // errorCodeReceived and nodata show the view and data hides it; any other event except
        // dataChanged is ignored.
        if (trigger_event.equalsIgnoreCase("errorCodeReceived")) {
            uiNoDataViewShow(null);
        } else if (trigger_event.equalsIgnoreCase("nodata")) {
            uiNoDataViewShow(null);
        } else if (trigger_event.equalsIgnoreCase("data")) {
            uiNoDataViewDismiss(null);
        } else if (trigger_event.equalsIgnoreCase("dataChanged")) {
            // For dataChanged, the view shows only when the payload is a JSONObject whose data key
            // holds a non-array or an empty array; for example {"data":[]} shows it, while
            // {"data":[1]} or a missing data key dismisses it.
            JSONObject jsonObject = null;
            boolean show = false;
            if (request.getMessage() instanceof JSONObject) {
                jsonObject = (JSONObject) request.getMessage();



                if (jsonObject != null && jsonObject.has("data")) {
                    if (jsonObject.optJSONArray("data") == null)
                        show = true;
                }

                if (jsonObject != null && jsonObject.has("data")) {

                    if (jsonObject.optJSONArray("data") != null && jsonObject.optJSONArray("data").length() == 0)
                        show = true;
                }


            }

            if (show)
                uiNoDataViewShow(null);
            else
                uiNoDataViewDismiss(null);

        }

        return null;
    }

    // Adds 56 dp for each bar that answers true: the search control under mia.uicontrol and the
    // pager indicator under segmented_pager_navigator. At density 2 with both present, this
    // returns 112 + 112 = 224 px.
    private int getTopMargin() {

        int totalHeight = 0;
        boolean searchExistsResult = false;
        try {
            MessageModel searchExists = new MessageModel();
            searchExists.setTrigger_event("searchExists");
            // A null reply fails the unboxing and, like a missing component, is caught, so the bar
            // counts as absent.
            searchExistsResult = (Boolean) getDispatcher().dispatchMessageByComponentName("mia.uicontrol", searchExists);
        } catch (Exception e) {

        }

        boolean pagerIndicatorExistsResult = false;
        try {
            MessageModel pagerIndicatorExists = new MessageModel();
            pagerIndicatorExists.setTrigger_event("pagerIndicatorExists");
            pagerIndicatorExistsResult = (Boolean) getDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", pagerIndicatorExists);
        } catch (Exception e) {

        }

        int pieceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getActivity().getResources().getDisplayMetrics());

        if (searchExistsResult)
            totalHeight += pieceHeight;

        if (pagerIndicatorExistsResult)
            totalHeight += pieceHeight;

        return totalHeight;

    }

    // Sends one dataRequested message, with extra info FALSE, to data_source in this container's
    // dispatcher and then in the parent's. Each send has its own catch, so a missing parent does
    // not stop the local request.
    private void refreshController() {
        MessageModel dataRequested = new MessageModel();
        dataRequested.setTrigger_event("dataRequested");
        dataRequested.setExtra_info("FALSE");
        try {
            getDispatcher().dispatchMessageByComponentName("data_source", dataRequested);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentName("data_source", dataRequested);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void uiNoDataViewShow(Object object) {

        // Skipped when there is no activity or it is finishing; otherwise the change is posted
        // with runOnUiThread, because views may only be touched on the UI thread.
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vcontainer.setVisibility(View.VISIBLE);
                }
            });
    }

    private void uiNoDataViewDismiss(Object object) {
        try {
            // Uses the same guard as show, with the whole call wrapped so that any throwable is
            // only logged.
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vcontainer.setVisibility(View.GONE);
                    }
                });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
