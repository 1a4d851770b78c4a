/*
 * Builds a 56dp navigation bar view and keeps it updated. onCreateView reads tint and colours from
 * the rules, and title, logo and right-button config from the component's "args". It then calls
 * the build methods in a fixed order, because the title layout rules refer to the left-button and
 * right-container ids and the logo sizing uses the stored height. Right buttons dispatch a segue
 * message and fire per-button signals whose names makeJunctionableAtRuntime registers from the
 * same config. A cart button, when present, shows a counter that cart-listener callbacks update on
 * the main thread. changeInfo later retitles buttons by their config id.
 */
package com.zentetix.framework.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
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
import com.zentetix.framework.core.CustomNavButton;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.ImageManager;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.mcommerce.MIAShopCart;
import com.zentetix.framework.mcommerce.MIAShopCartManager;
import com.zentetix.framework.mcommerce.interfaces.OnCartUpdated;
import com.zentetix.framework.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs the "nav_bar:change_info" name with the changeInfo method name; changeInfo has no direct
 * caller in this class.
 */
@Receptors({@Receptor({"nav_bar:change_info", "changeInfo"})})
public class MIANavBarComponent extends MIABaseComponent implements OnCartUpdated {
    // Bar height in pixels, set by buildContainer and read by buildImageTitle to size the logo, so
    // buildContainer must run first.
    private int height;

    public enum NavbarActions {
        NONE, LEFT_BUTTON_ACTION_BACK, LEFT_BUTTON_ACTION_MENU
    }

    private LinearLayout rightButtonsContainer;
    private RelativeLayout cartNavButtonContainer;
    private RelativeLayout container;
    private CustomNavButton leftButton;
    private ImageView backgroundImage;
    private TextView titleText;
    private ImageView titleImage;
    private boolean hideShadow = false;
    // Holds only the buttons built from JSON config, each tagged with its config object;
    // changeInfo searches this list by that tag's id.
    private ArrayList<CustomNavButton> rightButtons;

    // Written by onCartItemsCountChanged and read later by runnable, so a posted run shows
    // whatever count is current when it executes.
    private int newCartCount = 0;
    // Bound to the main looper so cart callbacks from any thread touch the counter TextView only
    // on the UI thread.
    private Handler handler = new Handler(Looper.getMainLooper());

    // Finds the counter by its "cartCounterText" tag inside the cart button's container; does
    // nothing when no cart button was built.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (cartNavButtonContainer != null) {
                TextView counter = (TextView) cartNavButtonContainer.findViewWithTag("cartCounterText");
                if (counter != null) {
                    counter.setText("" + newCartCount);
                }
            }
        }
    };

    @Override
    public void onCartItemsCountChanged(int count) {
        // Several calls before the posted runnable runs all end up showing the last count, because
        // the field is read at run time.
        newCartCount = count;
        handler.post(runnable);
    }

    @Override
    public void makeJunctionableAtRuntime(Object objectInstance) {
        // For each object in args.right_buttons, registers a pressed signal and a send_object
        // signal. For id "share" these are "navbar.button.share.pressed" → "onPressed_share" and
        // "navbar.button.share.send_object" → "onSend_share". These names match the fireSignal
        // calls in the right-button click listener. Non-object entries are skipped, and a missing
        // id becomes the text "null".
        if (getComponent() != null && getComponent().optJSONObject("args") != null && getComponent()
                .optJSONObject("args").optJSONArray("right_buttons") != null) {
            JSONArray rightButtons = getComponent().optJSONObject("args").optJSONArray("right_buttons");

            for (int i = 0; i < rightButtons.length(); i++) {
                JSONObject rightButton = rightButtons.optJSONObject(i);
                if (rightButton == null)
                    continue;

                runtimeSignals.add(
                        new Signal.Runtime("navbar.button." + rightButton.opt("id") + ".pressed",
                                         "onPressed_" + rightButton.opt("id")));
                runtimeSignals.add(
                        new Signal.Runtime("navbar.button." + rightButton.opt("id") + ".send_object",
                                         "onSend_" + rightButton.opt("id")));
            }
        }
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    private int arg_color;
    private JSONArray arg_right_buttons;
    private String arg_title_image;
    private String arg_title_text;
    private boolean leftButtonVisible;
    private boolean haveBackgroundImage;

    // Zero means no tint, and every build method applies the tint only when it is nonzero, so a
    // colour that parses to 0 behaves as no tint.
    private int tintColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container_group, Bundle savedInstanceState) {
        super.onCreateView(inflater, container_group, savedInstanceState);

        try {
            // If the rules have no "navbar" object, optJSONObject gives null, the call throws, and
            // the catch below falls back to no tint.
            if (getRules().optJSONObject("navbar").has("tint-color")) {
                String tintColorString = getRules().optJSONObject("navbar").optString("tint-color");
                Logger.onChannel(Channel.DEBUG, "# NAVBAR COLOR TINT : " + tintColorString);
                tintColor = ColorParser.parseColor(tintColorString);
            } else {
                tintColor = 0;
            }
        } catch (Exception e) {
            tintColor = 0;
        }

        // Created outside the try so that a failure in any build step still leaves a container to
        // style and return, holding whatever was added before the failure.
        container = new RelativeLayout(getActivity());

        try {
            arg_color = ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_color"));
            // When args exist but lack "right_buttons", this is null; buildRightButtons treats
            // null like an empty array and builds a placeholder.
            arg_right_buttons = getComponent()
                    .optJSONObject("args") != null ? getComponent().optJSONObject("args")
                    .optJSONArray("right_buttons") : new JSONArray();
            // org.json optString returns an empty string for a missing key, so a missing
            // title_image or title ends up as "" here.
            arg_title_image = getComponent()
                    .optJSONObject("args") != null ? getComponent().optJSONObject("args")
                    .optString("title_image") != null ? getComponent().optJSONObject("args")
                    .optString("title_image") : "title_image" : "";
            arg_title_text = getComponent()
                    .optJSONObject("args") != null ? getComponent().optJSONObject("args")
                    .optString("title") != null ? getComponent().optJSONObject("args").optString("title") : "title" : "";

            // A title of zero or one character is replaced by the launching intent's "title"
            // bundle value, when one exists.
            if (arg_title_text == null || arg_title_text.length() <= 1) {
                Object titleObj = Utils.getBundleValue(getActivity().getIntent(), "title");

                if (titleObj != null) arg_title_text = titleObj.toString();
            }

            leftButtonVisible = isLeftButtonVisible();
            haveBackgroundImage = new ImageManager(getActivity()).haveImage("app_std_navbar_image_bg");

            // Order matters. The background is added first so it sits beneath the rest. The left
            // button and right container are built before the titles, because the title layout
            // rules use their ids.
            buildContainer(arg_color);
            buildBackgroundImage(arg_color);
            buildLeftButton(leftButtonVisible);
            buildRightButtons(arg_right_buttons);
            buildTextTitle(arg_title_text);
            buildImageTitle(arg_title_image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        styleComponent(container);

        return (container == null) ? (new View(getContext())) : container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called only after the view exists, since the container built above must be attached
        // before readiness is announced.
        componentIsReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a bar with a cart button refreshes the cart. When the "testChannel" channel exists,
        // a successful update broadcasts the count to all cart listeners, this one included
        // through its registration in buildRightButtons. A failed update, a null cart or a missing
        // channel all reset the counter to 0.
        if (cartNavButtonContainer != null && MIAShopCartManager.getService()
                .getChannelWithId("testChannel") != null) {
            MIAShopCartManager.getService().updateCartForChannel(
                    MIAShopCartManager.getService().getChannelWithId("testChannel"), new ShopCartBlock() {
                        @Override
                        public void onCallback(MIAShopCart miaShopCart, Object error, boolean success) {
                            if (success && miaShopCart != null) {
                                MIAShopCartManager.getService().callOnCartUpdatedListeners(miaShopCart.getCount());
                            } else {
                                onCartItemsCountChanged(0);
                            }
                        }
                    });
        } else if (cartNavButtonContainer != null) {
            onCartItemsCountChanged(0);
        }
    }

    //----------------------------------------------------------------//
    // region UI/UX
    //----------------------------------------------------------------//
    private void buildContainer(int backgroundColor) {
        container.setBackgroundColor(backgroundColor);
        // 56dp converted to pixels; at density 2 this gives 112px.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                                                 getActivity().getResources().getDisplayMetrics());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private void buildBackgroundImage(int navBarBackgroundColor) {
        backgroundImage = new ImageView(getActivity());
        backgroundImage.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT));

        // TODO check if the default shade has to come from the resource bundle or coloring logic
        int nav_color = ColorParser.parseColor("ffffff4d");
        backgroundImage.setBackgroundColor(nav_color);

        String key = null;
        try {
            // The default key below is used only when this read throws and leaves key null; a
            // present navbar object without the key gives an empty string instead.
            key = getRules().optJSONObject("navbar").optString("background-image");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (key == null) {
            key = "app_std_navbar_image_bg";
        }

        Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely(key), getActivity());

        if (drawable != null) {
            backgroundImage.setImageDrawable(drawable);
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // Hidden rather than left out, so the view is still added and keeps its place in the
            // container's child order.
            backgroundImage.setVisibility(View.GONE);
        }

        container.addView(backgroundImage);
        // Runs after the view is added, so the visible backing colour is the navbar colour, drawn
        // behind any drawable.
        backgroundImage.setBackgroundColor(navBarBackgroundColor);
    }

    private boolean isLeftButtonVisible() {
        boolean isChild = false;

        try {
            // If this throws, the screen is treated as not a child container.
            isChild = NavigationHelper.isChildContainer(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only hidden on a root screen of a tab bar navigation
        return isChild || !NavigationHelper.isTabBarNavigation();
    }

    // The generated id is what the title text and logo use for their RIGHT_OF rules. The button is
    // made INVISIBLE rather than GONE, so it still takes its 48dp slot and the title keeps its
    // position. Its icon is set only when visible, and a nonzero tint overrides the icons colour
    // set earlier.
    private void buildLeftButton(boolean visible) {
        leftButton = new CustomNavButton(getActivity());

        int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                                                                this.getResources().getDisplayMetrics());
        int button_size_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                                                                 this.getResources().getDisplayMetrics());
        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                                                      this.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(button_size_width,
                                                                                  button_size_height);
        left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left_params.addRule(RelativeLayout.CENTER_VERTICAL);

        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setLayoutParams(left_params);
        leftButton.setPadding(margins, margins, margins, margins);
        leftButton.setId(Utils.generateViewId());
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTag(leftButton.getId());

        leftButton.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color")));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left clicks are handed to the hosting component container rather than handled
                // here.
                getMiaBaseComponentContainer().onLeftClick();
            }
        });

        leftButton.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
        if (visible)
            leftButton.setIcon(NavigationHelper.getLeftIcon(getActivity()));

        if (tintColor != 0) {
            leftButton.setTextColor(tintColor);
        }

        container.addView(leftButton);
    }


    // Each configured button gets its own 48x56dp RelativeLayout so a cart counter can be layered
    // over it. The horizontal row carries R.id.mia_navbar, which the titles use for their LEFT_OF
    // rules. Styles are looked up by each button's style_name in args.styles.
    private void buildRightButtons(JSONArray right_buttons) {

        RelativeLayout.LayoutParams rightButtonsContainerParams;

        rightButtonsContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                      RelativeLayout.LayoutParams.MATCH_PARENT);
        rightButtonsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rightButtonsContainer = new LinearLayout(getActivity());
        rightButtonsContainer.setLayoutParams(rightButtonsContainerParams);
        rightButtonsContainer.setId(R.id.mia_navbar);
        rightButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightButtonsContainer.setGravity(Gravity.CENTER_VERTICAL);
        rightButtonsContainer.setMinimumWidth((int) (48 * getResources().getDisplayMetrics().density));
        rightButtonsContainer.bringToFront();

        int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                                                                getResources().getDisplayMetrics());
        int button_size_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                                                                 getResources().getDisplayMetrics());
        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                                                      getResources().getDisplayMetrics());

        LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(button_size_width, button_size_height);

        rightButtons = new ArrayList<>();

        if (right_buttons != null && right_buttons.length() > 0) {

            for (int i = 0; i < right_buttons.length(); i++) {

                final JSONObject right_button = right_buttons.optJSONObject(i);
                if (right_button == null)
                    continue;
                final String buttonId = right_button.optString("id");
                String icon = right_button.optString("icon");

                String style_name = right_button.optString("style_name");
                right_button.optString("segue_route");

                // args is non-null here because this branch runs only when the buttons array came
                // from args.
                JSONArray styles = getComponent().optJSONObject("args").optJSONArray("styles");
                JSONObject button_style = JSONUtils.getStyleByName(styles, style_name);

                RelativeLayout buttonContainer = new RelativeLayout(getContext());
                buttonContainer.setLayoutParams(right_params);

                CustomNavButton button = new CustomNavButton(getActivity());
                button.setBackgroundColor(Color.TRANSPARENT);
                // Ids follow 13 + 11·i: 13, 24 and 35 for i = 0, 1, 2. A skipped non-object entry
                // still uses up its index.
                button.setId(13 + (i * 11));
                button.setPadding(margins, margins, margins, margins);
                button.setGravity(Gravity.CENTER);
                // The config object is kept as the tag so changeInfo can find the button by id and
                // update the stored config.
                button.setTag(right_button);

                if (button_style != null) {
                    JSONArray button_items = button_style.optJSONArray("items");
                    JSONObject button_rule = new JSONObject();

                    // Walks every style item. A "#" rules entry replaces button_rule, and an item
                    // without one keeps the rule from an earlier item. Any pass where that rule's
                    // colour parses to transparent hides the button.
                    for (int j = 0; j < button_items.length(); j++) {
                        JSONObject rules = button_items.optJSONObject(j).optJSONObject("rules");

                        if (rules.has("#"))
                            button_rule = rules.optJSONObject("#");

                        if (button_rule != null && button_rule.has("color")) {
                            if (ColorParser.parseColor(button_rule.optString("color")) == Color.TRANSPARENT) {
                                button.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Binds the last "#" rule found, or an empty object if no item had one.
                    MIAStyler.bindStyle(getActivity(), button, button_rule);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                button.setLayoutParams(params);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click first dispatches the whole button config as a "dispatch_segue"
                        // message. It then fires the two signals registered in
                        // makeJunctionableAtRuntime, passing the id and then the config.
                        MessageModel messageModel = new MessageModel(right_button, null, "dispatch_segue");
                        getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), messageModel);
                        fireSignal("onPressed_" + buttonId, buttonId);
                        fireSignal("onSend_" + buttonId, right_button);
                    }
                });

                // The tint applies only to buttons with no matching style, so styled buttons keep
                // their styled colour.
                if (button_style == null && tintColor != 0) {
                    button.setTextColor(tintColor);
                }

                // done tampering with tint color
                button.setTypeface(FontManager.getInstance(getContext()).getFont("webFont.ttf"));
                // The icon name is set as text in the icon font; "share" is then replaced by a
                // fixed glyph entity.
                button.setText(icon);

                if (icon.equalsIgnoreCase("share")) {
                    button.setText(Html.fromHtml("&#xf1e0;"));
                }

                TextView counter = null;
                // The cart button gets larger text and a centred counter overlay tagged for
                // runnable, and it registers this component as a cart listener, which onDestroy
                // removes. With several cart buttons, only the last one's container is kept.
                if (buttonId != null && buttonId.equalsIgnoreCase("cart_nav_button")) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

                    cartNavButtonContainer = buttonContainer;
                    counter = new TextView(getContext());


                    RelativeLayout.LayoutParams counterParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    counterParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    counter.setTag("cartCounterText");

                    counter.setLayoutParams(counterParams);
                    counter.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_nav_cart_number_color")));
                    counter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    counter.setTypeface(FontManager.getInstance(getContext())
                                                .getFont(""));
                    counter.setText("0");
                    counter.setPadding((int) (5 * getResources().getDisplayMetrics().density), 0, 0,
                                       (int) (7 * getResources().getDisplayMetrics().density));
                    counter.setLines(1);

                    counter.setGravity(Gravity.CENTER);

                    if (MIAShopCartManager.getService() != null) {
                        MIAShopCartManager.getService().addOnCartUpdatedListener(this);
                    }
                } else {
                    // Matches the left button's size: the pixel text size divided by scaledDensity
                    // gives sp, the unit setTextSize(float) uses, so 48px at scaledDensity 2
                    // becomes 24sp.
                    float scaledPixels = leftButton.getTextSize() / getActivity().getResources()
                            .getDisplayMetrics().scaledDensity;
                    button.setTextSize(scaledPixels);
                }

                buttonContainer.addView(button);

                // add counter
                if (counter != null) {
                    // Added after the button so the counter draws on top; the zero count is then
                    // posted through the main-thread handler.
                    cartNavButtonContainer.addView(counter);

                    onCartItemsCountChanged(0);
                }

                rightButtonsContainer.addView(buttonContainer);

                rightButtons.add(button);
            }

        } else {
            // With no configured buttons, a same-sized button with transparent text fills the
            // right slot, so nothing shows there but the space is kept.
            RelativeLayout buttonContainer = new RelativeLayout(getContext());

            buttonContainer.setLayoutParams(right_params);

            CustomNavButton button = new CustomNavButton(getActivity());
            button.setId(46);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            button.setLayoutParams(params);
            button.setPadding(margins, margins, margins, margins);
            button.setGravity(Gravity.CENTER);
            button.setTag(button.getId());
            button.setIcon(NavigationHelper.getLeftIcon(getActivity()));

            button.setTextColor(Color.TRANSPARENT);

            buttonContainer.addView(button);
            rightButtonsContainer.addView(buttonContainer);
        }

        container.addView(rightButtonsContainer);
    }

    // Resolves the title by running a MIASquid lookup, then localization with a raw-localization
    // fallback, then a second MIASquid pass. Any exception during the first two steps clears the
    // title, and then no view is added. The view sits between the left button and the right row.
    private void buildTextTitle(String arg_title_text) {
        if (arg_title_text == null) {
            return;
        }

        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
        title_params.addRule(RelativeLayout.LEFT_OF, rightButtonsContainer.getId());
        title_params.addRule(RelativeLayout.CENTER_VERTICAL);

        if (arg_title_text != null && arg_title_text.length() > 0) {
            try {
                // When MIASquid.isSquid accepts the text, MIASquid.get is tried first;
                // MIASquid.getContext is used only when get gives nothing or the same text back,
                // and its result is kept only if non-empty and different.
                if (MIASquid.isSquid(arg_title_text)) {
                    String title_squid = MIASquid.get(getContext(), arg_title_text);
                    if (title_squid == null || title_squid.length() == 0 || title_squid
                            .equalsIgnoreCase(arg_title_text)) {
                        title_squid = MIASquid.getContext(getActivity(), arg_title_text);
                        if (title_squid != null && title_squid.length() > 0 && !title_squid
                                .equalsIgnoreCase(arg_title_text)) {
                            arg_title_text = title_squid;
                        }
                    }
                }

                String loc_s = null;
                try {
                    // A non-empty localize result wins; otherwise localizeRaw is tried; if both
                    // give nothing, the text is left as it was.
                    loc_s = StringUtils.localize(getContext(), arg_title_text);
                } catch (Exception e1) {
                    loc_s = null;
                }

                if (loc_s != null && loc_s.length() > 0) {
                    arg_title_text = loc_s;
                } else {
                    try {
                        loc_s = StringUtils.localizeRaw(getContext(), arg_title_text);
                    } catch (Exception e1) {
                        loc_s = null;
                    }

                    if (loc_s != null && loc_s.length() > 0) {
                        arg_title_text = loc_s;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                arg_title_text = null;
            }

            // Second pass on the possibly localized text: getContext replaces it when get gives
            // null or the same text.
            if (MIASquid.isSquid(arg_title_text)) {
                String title_squid = MIASquid.get(getContext(), arg_title_text);

                if (arg_title_text == null || arg_title_text.length() == 0 || title_squid == null || title_squid
                        .equalsIgnoreCase(arg_title_text)) {
                    arg_title_text = MIASquid.getContext(getActivity(), arg_title_text);
                }
            }
        } else {
            arg_title_text = null;
        }

        if (arg_title_text != null && arg_title_text.length() > 0) {
            titleText = new TextView(getActivity());
            titleText.setLayoutParams(title_params);
            titleText.setText(arg_title_text);
            try {
                titleText.setTypeface(
                        FontManager.getInstance(getContext()).getFont(getRules().optJSONObject("navbar")
                                .optString("font-family")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The parsed size is truncated to whole sp, so "17.8" gives 17sp. A missing or
                // unparsable value throws and leaves the default size.
                float fontSize = (int) Float
                        .parseFloat(getRules().optJSONObject("navbar").optString("font-size"));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            titleText.setGravity(Gravity.CENTER);

            if (tintColor != 0) {
                titleText.setTextColor(tintColor);
            }

            container.addView(titleText);
        }
    }

    // The logo is used only when the app setting "app_navbar_uses_logo" exists and is not "NO";
    // otherwise the text title is built instead. The image is looked up under the key itself, then
    // the "_hdpi" and "_ldpi" suffixed keys. A loaded logo hides the text title, and a missing one
    // shows it.
    private void buildImageTitle(String arg_title_image) {
        boolean uses_logo = true;

        if (!IPConstants.app_settings.containsKey("app_navbar_uses_logo") || IPConstants
                .getKeySafely("app_navbar_uses_logo")
                .equalsIgnoreCase("NO")) {
            uses_logo = false;
        }

        if (uses_logo == false) {
            buildTextTitle(arg_title_text);
            return;
        }

        try {
            titleImage = new ImageView(getActivity());
            Bitmap bitmap = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image), getActivity());

            if (bitmap == null) {
                bitmap = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image + "_hdpi"), getActivity());
            }

            if (bitmap == null) {
                bitmap = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image + "_ldpi"), getActivity());
            }

            if (bitmap != null) {
                titleImage.setImageBitmap(bitmap);

                // Padding is 4dp. The logo height ranges from the bar height minus two paddings
                // down to half the bar height minus one padding.
                float pad = (4 * getResources().getDisplayMetrics().density);
                float maxH = height - pad - pad;
                float minH = (height / 2.0f) - pad;

                // The width is cast to float before dividing: a 300x100 bitmap gives ratio 3, and
                // a 150x100 bitmap gives 1.5.
                float ratio = (float) bitmap.getWidth() / bitmap.getHeight(); //(0 -> inf)
                float aspectRatio = ratio;
                float bitmapHeight;          // [ minH ... maxH ]

                // Tall or square logos get the full height and very wide ones the minimum. Worked
                // case at density 2: height 112, pad 8, maxH 96, minH 48. A 200x100 bitmap has
                // ratio 2, so the weight is 1 − 0.5·1 = 0.5, the height is 48 + 48·0.5 = 72 and
                // the width is 72·2 = 144.
                if (ratio <= 1.0) /* case ratio <= 1.0 : Use max H */ {
                    bitmapHeight = maxH;
                } else if (ratio >= 3.0) /* case >= 3.0 : Use min H */ {
                    bitmapHeight = minH;
                } else /* case 1.0 < ratio < 3.0 : Interpolate max H , min H */ {
                    ratio = 1.0f - (0.5f * (ratio - 1));

                    // Snaps weights within 0.005 of either end to exactly 0 or 1.
                    if (ratio <= 0.005) {
                        ratio = 0.0f;
                    }

                    if (ratio >= 0.995) {
                        ratio = 1.0f;
                    }

                    bitmapHeight = minH + ((maxH - minH) * ratio);
                }

                // The width is height times the bitmap's aspect ratio, not the interpolation
                // weight.
                float bitmapWidth = bitmapHeight * aspectRatio;

                // The width is not capped, so a wide logo can extend past the space between the
                // buttons; CENTER_IN_PARENT centres it in the whole bar.
                RelativeLayout.LayoutParams titleImageParams = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
                titleImageParams.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
                titleImageParams.addRule(RelativeLayout.LEFT_OF, rightButtonsContainer.getId());
                titleImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleImage.setLayoutParams(titleImageParams);

                titleImage.setVisibility(View.VISIBLE);

                if (titleText != null) {
                    titleText.setVisibility(View.GONE);
                }
            } else {
                titleImage.setVisibility(View.GONE);

                if (titleText != null) {
                    titleText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the ImageView constructor itself threw, titleImage is still null here.
            titleImage.setVisibility(View.GONE);

            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
            }
        }
        // Added even when hidden, after the text title so it draws above it.
        container.addView(titleImage);
    }
    //endregion

    //----------------------------------------------------------------//
    // region Message to Fragments
    //----------------------------------------------------------------//
    @Override
    public Object onMessageReceived(String token, String scope, Object message) {
        Object result = null;
        MessageModel glassDoor = new MessageModel();

        if (message instanceof MessageModel) {
            glassDoor = (MessageModel) message;
        }

        String triggerEvent = glassDoor.getTrigger_event();

        // Answers true only for the "navBarExists" trigger, so other components can detect that a
        // nav bar is present; every other message gets null.
        if (triggerEvent.compareToIgnoreCase("navBarExists") == 0) {
            result = true;
        }

        return result;
    }
    //endregion

    @Override
    public void onComponentsReady() {

        // Local variable; the field of the same name is not read here. The separator is skipped
        // only when args.hide_shadow is the string "1".
        boolean hideShadow = false;
        if (getComponent().has("args")
                && getComponent().optJSONObject("args").has("hide_shadow")
                && getComponent().optJSONObject("args").optString("hide_shadow").equalsIgnoreCase("1")
                ) {
            hideShadow = true;
        }

        if (!hideShadow) {
            View bottomSeparator = new View(getContext());

            // The separator is as many pixels high as the display density rounds down to: 2px at
            // density 2, 3px at density 3.
            RelativeLayout.LayoutParams bottomSeparatorParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) getContext()
                    .getResources()
                    .getDisplayMetrics().density);
            bottomSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            bottomSeparator.setBackgroundColor(855638016);
            container.addView(bottomSeparator, bottomSeparatorParams);
        }
    }

    @SuppressWarnings("unused")
    private void changeInfo(Object object) {

        // Needs both "title" and "button_id". The id match ignores case. The matching button gets
        // the new text, and the incoming "tag" value is stored in its config. With org.json,
        // putting a null value removes the key, so a missing "tag" clears any stored one.
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;

            if (jsonObject.has("title") && jsonObject.has("button_id")) {

                // Only the matching button's text and config "tag" value change.
                for (CustomNavButton button : rightButtons) {
                    if (button.getTag() != null && button.getTag() instanceof JSONObject) {
                        JSONObject right_button = ((JSONObject) button.getTag());

                        String id = "";

                        if (right_button.optString("id") != null) {
                            id = right_button.optString("id");
                        }

                        if (id.equalsIgnoreCase(jsonObject.optString("button_id"))) {
                            button.setText(jsonObject.optString("title"));

                            try {
                                right_button.put("tag", jsonObject.opt("tag"));
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                            //update tag
                            button.setTag(right_button);
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (MIAShopCartManager.getService() != null) {
            // Undoes the listener registration from buildRightButtons; a runnable already posted
            // to the handler can still run afterwards.
            MIAShopCartManager.getService().removeOnCartUpdatedListener(this);
        }
    }
}
