/*
 * Shows the cart of one channel in a list whose rows can change a line's quantity or remove it,
 * and offers a checkout, all through MIAShopCartManager. Once the view exists, reloadCart finds or
 * creates the channel, then creates or refreshes its cart and, when presets hold a product, adds
 * one piece of it. Each manager callback posts to the main looper, where showCart refreshes the
 * list, the total and the checkout button, tells the cart-updated listeners and, for a panel,
 * opens it. The state field is shared by open, close and the backdrop tap, and it gates both of
 * them.
 */
package com.zentetix.framework.mcommerce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.mcommerce.interfaces.ShopAPICallEndBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.framework.mcommerce.interfaces.ShopDataBlock;
import com.zentetix.framework.utils.UXUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the cart of one channel: its lines with quantity controls and prices, the total and a
 * checkout button.
 * <p>
 * component: the JSON of the component that shows the cart; its args may give "channel_id"
 * (default {@link MIAShopChannelFactory#kTestCartChannel}, the channel the nav bar counts) and
 * "title". metadata: the cart info used when the channel has no cart yet (see
 * {@link MIAShopCartChannel#loadCart}). presets: a product (JSONObject or map) to add to the cart,
 * one piece, on each load; anything else adds nothing. positioning: true makes the
 * fragment a panel of half the screen that slides up from the bottom over a dimmed backdrop once
 * the cart is loaded; false fills its container and is open at once.
 */
public class CartFragment extends Fragment {

    /**
     * The panel states: OPENING and CLOSING last while a 300 ms animation runs, and only the
     * animation's end action moves the state on to OPENED or CLOSED.
     */
    private static final int CLOSED = 0;
    private static final int OPENING = 1;
    private static final int OPENED = 2;
    private static final int CLOSING = 3;

    /**
     * These four are set by newInstance and load, not read from the arguments bundle, which
     * newInstance leaves empty.
     */
    private JSONObject component;
    private JSONObject metadata;
    private Object presets;
    private boolean positioning;

    private View root;
    private View backdrop;
    private View panel;
    private TextView titleView;
    private ListView listView;
    private TextView emptyView;
    private TextView totalView;
    private Button checkoutButton;
    private CartAdapter cartAdapter;

    /**
     * The channel that the last reloadCart found or created, null before then; the adapter,
     * showCart and checkout all read the cart through it.
     */
    private MIAShopCartChannel channel;
    private int state = CLOSED;
    /**
     * Half the display height in pixels, set only when positioning; it is the panel's closed
     * translation.
     */
    private int panelHeight;
    /**
     * Every manager callback posts through this handler before it touches views, getActivity or
     * string resources.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CartFragment() {
    }

    public static CartFragment newInstance(JSONObject component, JSONObject metadata, Object presets, boolean positioning) {
        CartFragment fragment = new CartFragment();
        fragment.setArguments(new Bundle());
        fragment.component = component;
        fragment.metadata = metadata;
        fragment.presets = presets;
        fragment.positioning = positioning;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration lives in fields, so the fragment is kept across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.mia_cart_fragment, container, false);

        backdrop = root.findViewById(R.id.cart_backdrop);
        panel = root.findViewById(R.id.cart_panel);
        titleView = (TextView) root.findViewById(R.id.cart_title);
        listView = (ListView) root.findViewById(R.id.cart_list);
        emptyView = (TextView) root.findViewById(R.id.cart_empty);
        totalView = (TextView) root.findViewById(R.id.cart_total);
        checkoutButton = (Button) root.findViewById(R.id.cart_checkout_button);

        cartAdapter = new CartAdapter();
        listView.setAdapter(cartAdapter);

        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpened()) {
                    close();
                }
            }
        });

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        if (positioning) {
            // With a 1920 px high display the panel is 960 px tall and starts translated 960 px
            // down, fully out of view; open slides it up to 0.
            panelHeight = getResources().getDisplayMetrics().heightPixels / 2;
            panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panelHeight, Gravity.BOTTOM));
            panel.setTranslationY(panelHeight);
            state = CLOSED;
        } else {
            // A fragment that is not a panel counts as open from the start, and open and close
            // only toggle the root's visibility.
            state = OPENED;
        }

        applyTitle();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cart loads only after the views exist, because showCart returns at once while root
        // is null.
        reloadCart();
    }

    /**
     * Takes a new configuration, reloads the cart and shows it again.
     */
    public void load(JSONObject component, JSONObject metadata, Object presets) {
        this.component = component;
        this.metadata = metadata;
        this.presets = presets;

        // Before onCreateView only the fields change, and onViewCreated loads with them later; a
        // panel is not opened here, since showCart opens it once the cart is loaded.
        if (root != null) {
            applyTitle();
            if (!positioning) {
                open();
            }
            reloadCart();
        }
    }

    public void open() {
        // A panel that is CLOSING can be reopened: the running animations are cancelled, the
        // backdrop alpha restarts at 0 and the panel slides up from wherever it stopped.
        if (root == null || state == OPENED || state == OPENING) {
            return;
        }
        if (!positioning) {
            root.setVisibility(View.VISIBLE);
            state = OPENED;
            return;
        }
        state = OPENING;
        backdrop.setVisibility(View.VISIBLE);
        backdrop.animate().cancel();
        backdrop.setAlpha(0);
        backdrop.animate().alpha(1).setDuration(300).start();
        panel.animate().cancel();
        // Until the slide ends isOpened stays false, so backdrop taps during the 300 ms are
        // ignored.
        panel.animate().translationY(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                state = OPENED;
            }
        }).start();
    }

    public void close() {
        // The mirror of open: a panel that is OPENING can be closed, and it slides back down from
        // its current position.
        if (root == null || state == CLOSED || state == CLOSING) {
            return;
        }
        if (!positioning) {
            root.setVisibility(View.GONE);
            state = CLOSED;
            return;
        }
        state = CLOSING;
        backdrop.animate().cancel();
        backdrop.animate().alpha(0).setDuration(300).start();
        panel.animate().cancel();
        panel.animate().translationY(panelHeight).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The backdrop is hidden only after the slide ends, so its fade to 0 alpha is seen
                // in full.
                backdrop.setVisibility(View.GONE);
                state = CLOSED;
            }
        }).start();
    }

    /**
     * A panel in the middle of its animation is neither opened nor closed.
     */
    public boolean isOpened() {
        return state == OPENED;
    }

    public boolean isClosed() {
        return state == CLOSED;
    }

    //----------------------------------------------------------------//
    // region cart
    //----------------------------------------------------------------//

    private String getChannelID() {
        JSONObject args = component != null ? component.optJSONObject("args") : null;
        // A missing or empty "channel_id" falls back to kTestCartChannel; for example, args
        // {"channel_id":""} gives that default channel.
        return args != null && args.optString("channel_id").length() > 0 ? args.optString("channel_id") : MIAShopChannelFactory.kTestCartChannel;
    }

    private void applyTitle() {
        JSONObject args = component != null ? component.optJSONObject("args") : null;
        titleView.setText(args != null && args.optString("title").length() > 0 ? args.optString("title") : getString(R.string.cart_title));
    }

    /**
     * Makes sure the channel and its cart exist, brings the cart up to date (adding the preset
     * product, if any) and shows it.
     */
    private void reloadCart() {
        final MIAShopCartManager manager = MIAShopCartManager.getService();
        // showCart(false) then shows an empty cart with the error snackbar.
        if (manager == null) {
            // The cart service is not bound yet: there is no cart to show.
            showCart(false);
            return;
        }

        String channelID = getChannelID();
        // A channel is created once per id and reused by later reloads.
        channel = manager.getChannelWithId(channelID);
        if (channel == null) {
            channel = manager.createNewChannelWithId(channelID);
        }

        final JSONObject presetItem = toJSONObject(presets);
        ShopCartBlock onLoaded = new ShopCartBlock() {
            @Override
            public void onCallback(MIAShopCart shopCart, Object info, boolean success) {
                // The preset is added only after the cart has loaded; the add's own result is what
                // gets shown, so a failed add brings up the error snackbar even though the load
                // succeeded.
                if (success && presetItem != null) {
                    manager.addItem(presetItem, channel, 1, new ShopDataBlock() {
                        @Override
                        public void onCallback(Object tag, boolean isSuccess, MIAShopItem appItem, MIAShopCart cart) {
                            showCartOnMainThread(isSuccess);
                        }
                    });
                } else {
                    showCartOnMainThread(success);
                }
            }
        };

        // The metadata is used only when the channel's first cart is created; later loads only
        // refresh the existing cart from the back end.
        if (channel.getCart() == null) {
            manager.createNewCartForChannel(channel, metadata, onLoaded);
        } else {
            manager.updateCartForChannel(channel, onLoaded);
        }
    }

    private void changeQuantity(MIAShopItem item, int newQty) {
        MIAShopCartManager manager = MIAShopCartManager.getService();
        ShopDataBlock onChanged = new ShopDataBlock() {
            @Override
            public void onCallback(Object tag, boolean isSuccess, MIAShopItem appItem, MIAShopCart shopCart) {
                showCartOnMainThread(isSuccess);
            }
        };

        // A zero or negative quantity removes the line, so "-" on a line of 1 asks for 0 and
        // removes it. Either call ends in showCart.
        if (newQty <= 0) {
            manager.removeItemWithId(item.getItemID(), channel, onChanged);
        } else {
            manager.updateItemWithId(item.getItemID(), newQty, channel, onChanged);
        }
    }

    private void checkout() {
        final MIAShopCartManager manager = MIAShopCartManager.getService();
        if (manager == null || channel == null) {
            return;
        }
        // The button is enabled again only by the showCart that follows the refresh, and only when
        // lines remain.
        checkoutButton.setEnabled(false);
        manager.checkoutCartOfChannel(channel, new ShopAPICallEndBlock() {
            @Override
            public void onCallback(Object info, JSONObject response, final boolean success) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached when the reply arrives; the snackbar and
                        // the refresh then are skipped.
                        if (getActivity() != null) {
                            UXUtils.showSimpleSnackBar(getActivity(), getString(success ? R.string.cart_checkout_done : R.string.cart_error));
                            // The back end decides what is left in the cart after the order.
                            manager.updateCartForChannel(channel, new ShopCartBlock() {
                                @Override
                                public void onCallback(MIAShopCart shopCart, Object info, boolean updated) {
                                    showCartOnMainThread(updated);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void showCartOnMainThread(final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showCart(success);
            }
        });
    }

    private void showCart(boolean success) {
        // Callbacks can arrive after the view is destroyed or the fragment is detached, and then
        // nothing is updated.
        if (root == null || getActivity() == null) {
            return;
        }

        MIAShopCart cart = channel != null ? channel.getCart() : null;
        // No channel or no cart counts as 0 lines: the empty text shows and checkout is disabled.
        int count = cart != null ? cart.getCount() : 0;

        cartAdapter.notifyDataSetChanged();
        listView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        checkoutButton.setEnabled(count > 0);

        String currencyCode = Utils.getCurrencyCode(getActivity());
        double total = 0;
        boolean hasTotal = false;
        // The total sums unit price × quantity over the lines that have a price in the store
        // currency. Lines of 2.50 × 2 and one line without a price give 5.00; when no line has a
        // price, the total text is blank.
        for (int i = 0; i < count; i++) {
            JSONObject item = cart.readItemAtIndex(i).getItem();
            Double price = unitPrice(item, currencyCode);
            if (price != null) {
                total += price * quantityOf(item);
                hasTotal = true;
            }
        }
        totalView.setText(hasTotal ? getString(R.string.cart_total, formatAmount(total, currencyCode)) : "");

        // On failure the views still show whatever cart the channel holds.
        if (!success) {
            UXUtils.showSimpleSnackBar(getActivity(), getString(R.string.cart_error));
        }

        if (MIAShopCartManager.getService() != null) {
            // Listeners get the number of lines, not of pieces: two lines of quantity 3 report 2.
            MIAShopCartManager.getService().callOnCartUpdatedListeners(count);
        }

        if (positioning) {
            // A panel opens after every refresh, failures included; open does nothing when it is
            // already open or opening.
            open();
        }
    }

    //----------------------------------------------------------------//
    // region item values
    //----------------------------------------------------------------//

    /**
     * The "qty" of an item (numbers may arrive as "2" or 2.0); 1 when it has none.
     */
    static int quantityOf(JSONObject item) {
        try {
            // optString gives "" for a missing "qty", which parseFloat rejects, so the result is
            // 1. A fractional value is truncated: "2.7" gives 2.
            return (int) Float.parseFloat(item.optString("qty"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * The price in the store currency from the item's "prices" (keyed by currency code, matched
     * ignoring case), or null when the item has none.
     */
    static Double unitPrice(JSONObject item, String currencyCode) {
        JSONObject prices = toJSONObject(item.opt("prices"));
        if (prices == null || currencyCode == null) {
            return null;
        }
        // Keys are matched ignoring case, so "usd" matches "USD". The first match decides, and a
        // value that is not a number gives null rather than a look at other keys.
        Iterator<String> keys = prices.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(currencyCode)) {
                try {
                    return Double.parseDouble(prices.optString(key));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    static String formatAmount(double amount, String currencyCode) {
        String symbol = currencyCode;
        try {
            // Currency.getInstance throws for a code that is not ISO 4217. The symbol depends on
            // the default locale, as do the digits: 5 with "usd" in a US locale gives "5.00 $".
            symbol = Currency.getInstance(currencyCode.toUpperCase(Locale.US)).getSymbol();
        } catch (Exception e) {
            // Not an ISO 4217 code: the code itself is shown.
        }
        return String.format(Locale.getDefault(), "%.2f %s", amount, symbol);
    }

    /**
     * A JSONObject is returned as it is, and a Map is wrapped in a new JSONObject; anything else,
     * null included, gives null.
     */
    static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        } else if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        return null;
    }

    /**
     * One row per cart line: title, line price, quantity with - and + buttons, and remove.
     */
    private class CartAdapter extends BaseAdapter {

        /**
         * The cart is read through the channel on each call, so after reloadCart replaces the
         * channel or its cart, notifyDataSetChanged shows the new one.
         */
        private MIAShopCart getCart() {
            return channel != null ? channel.getCart() : null;
        }

        @Override
        public int getCount() {
            return getCart() != null ? getCart().getCount() : 0;
        }

        @Override
        public MIAShopItem getItem(int position) {
            // Only positions below getCount are valid; readItemAtIndex returns null outside the
            // cart.
            return getCart().readItemAtIndex(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable when lines are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full, including its listeners, so it acts on its
            // current line.
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.mia_cart_item, parent, false);
            final MIAShopItem shopItem = getItem(position);
            JSONObject item = shopItem.getItem();
            // The buttons send this bound quantity ±1, so they work from the cart as last shown:
            // "+" on 2 asks for 3.
            final int qty = quantityOf(item);

            // An empty "title" falls back to "name".
            String title = item.optString("title");
            ((TextView) row.findViewById(R.id.cart_item_title)).setText(title.length() > 0 ? title : item.optString("name"));
            ((TextView) row.findViewById(R.id.cart_item_qty)).setText(String.valueOf(qty));

            String currencyCode = Utils.getCurrencyCode(parent.getContext());
            // The row shows the line price, unit price × quantity, or stays blank when the item
            // has no price in the store currency.
            Double price = unitPrice(item, currencyCode);
            ((TextView) row.findViewById(R.id.cart_item_price)).setText(price != null ? formatAmount(price * qty, currencyCode) : "");

            row.findViewById(R.id.cart_item_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(shopItem, qty - 1);
                }
            });
            row.findViewById(R.id.cart_item_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(shopItem, qty + 1);
                }
            });
            row.findViewById(R.id.cart_item_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(shopItem, 0);
                }
            });
            return row;
        }
    }
}
