/*
 * Restyles the owner's tab buttons for a selected position: after the owner resets them, only the
 * tab whose index equals that position gets a background in the app's title event tab color and
 * white text.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.utils.Utils;

class SelectedTabRunnable implements Runnable{
    private final MIAPagerIndicatorComponent owner;
    private final Object message;

    SelectedTabRunnable(MIAPagerIndicatorComponent owner  , Object o){

        this.owner= owner;
        message = o;
    }
    @Override
    public void run() {
        // message must be an Integer, or the cast throws before any reset takes place.
        Integer position = (Integer)message;
        owner.resetButtons();

        int tabs_color, text_color;
        // Each child of container must be a LinearLayout whose first child is a TextView.
        for (int i = 0; i < owner.container.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) owner.container.getChildAt(i);
            TextView button = (TextView)ll.getChildAt(0);

            if (position.intValue() == i) {
              try {
                  // A missing or unparsable color is logged and leaves the button background as
                  // reset, but the text color below is still applied.
                  String tabs_color_str = IPConstants.getKeySafely("app_std_title_event_tabs_color");
                  tabs_color = ColorParser.parseColor(tabs_color_str);
                  float scale = owner.getActivity().getResources().getDisplayMetrics().density;
                  int pixels = (int) (scale * 6);
                  Drawable drawable = Utils.getCustomDrawable(owner.getContext(), tabs_color, tabs_color, tabs_color, 0, 6, 0);
                  button.setBackgroundDrawable(drawable);
              } catch (Exception e) {
                  e.printStackTrace();

              }
                text_color = (i== position) ? Color.WHITE : 0xFF3C3C3B;
                button.setTextColor(text_color);

            }
        }
    }
}
