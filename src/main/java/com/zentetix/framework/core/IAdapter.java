/*
 * Declares the contract adapters implement together with theme values resolved from the app's
 * configuration keys. The key constants are looked up through IPConstants.getKeySafely and turned
 * into colour ints, ColorDrawable instances and alpha values, most of them in two-element arrays
 * with a normal value at index 0 and an alternate at index 1. All of these are computed once, when
 * the interface's fields are first initialized, so later changes to the settings are not picked
 * up.
 */
package com.zentetix.framework.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * extending contract for adapters
 */
public interface IAdapter {

    /**
     * A setting equal to this value, ignoring case, makes a row colour transparent instead of
     * being parsed.
     */
    static final String CLEAR = "clear";

    static final String ROW_COLOR = "app_std_row_table_color";

    static final String ROW_ALTERNATE_COLOR = "app_std_row_table_alternate_color";

    static final String ROW_BG = "app_std_table_row_image_bg";

    static final String ROW_BG2 = "app_std_table_row_image_bg2";

    static final String ROW_BG3 = "app_std_table_row_image_bg3";

    static final String ROW_BG4 = "app_std_table_row_image_bg4";

    static final String ROW_COLOR_CATEGORY = "app_std_category_row_table_color";

    static final String ROW_ALTERNATE_COLOR_CATEGORY = "app_std_category_row_table_color_alternate";

    static final String DISCLOSOURE = "app_arrow_svc_ico";

    static final String DISCLOSOURE_ALTERNATE = "app_arrow_svc_ico_alternate";

    static final String DISTANCE_BG = "app_std_distance_image_bg";

    static final float scale = (float) 0.7;

    static final String TITLE_COLOR = "app_std_title_table_color";

    static final String TITLE_ALTERNATE_COLOR = "app_std_title_table_color_alternate";

    static final String CATEGORY_TITLE_COLOR = "app_std_category_title_table_color";

    static final String CATEGORY_TITLE_ALTERNATE_COLOR = "app_std_category_title_table_color_alternate";

    static final String SUBTITLE_COLOR = "app_std_subtitle_table_color";

    static final String SUBTITLE_ALTERNATE_COLOR = "app_std_subtitle_table_color_alternate";

    static final String LABEL_COLOR = "app_std_label_table_color";

    static final String LABEL_ALTERNATE_COLOR = "app_std_label_table_color_alternate";

    static final String BOOKING_ROW_COLOR = "app_std_booking_row_table_color";

    static final String BOOKING_ROW_ALTERNATE_COLOR = "app_std_booking_row_table_alternate_color";

    static final String LIST_LABEL_COLOR = "list_label_color";

    static final String LIST_LABEL_ALTERNATE_COLOR = "list_label_alternate_color";

    /**
     * Zero as an ARGB int is fully transparent, and it is used wherever a row colour key is set to
     * clear.
     */
    public static final int CLEAR_COLOR = 0;

    /**
     * Each entry tests for clear before parsing, e.g. a row colour of "CLEAR" gives 0 while its
     * alternate still parses normally, so the two entries can differ in transparency.
     */
    public static final int[] colors = { IPConstants.getKeySafely(IAdapter.ROW_COLOR).equalsIgnoreCase(IAdapter.CLEAR) ? IAdapter.CLEAR_COLOR : ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.ROW_COLOR)),
            IPConstants.getKeySafely(IAdapter.ROW_ALTERNATE_COLOR).equalsIgnoreCase(IAdapter.CLEAR) ? IAdapter.CLEAR_COLOR : ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.ROW_ALTERNATE_COLOR)) };

    public static final int[] categoryColors = {
            IPConstants.getKeySafely(IAdapter.ROW_COLOR_CATEGORY).equalsIgnoreCase(IAdapter.CLEAR) ? IAdapter.CLEAR_COLOR : ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.ROW_COLOR_CATEGORY)),
            IPConstants.getKeySafely(IAdapter.ROW_ALTERNATE_COLOR_CATEGORY).equalsIgnoreCase(IAdapter.CLEAR) ? IAdapter.CLEAR_COLOR : ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.ROW_ALTERNATE_COLOR_CATEGORY)) };

    /**
     * Built once from colors and shared by every user of the interface rather than created per
     * row.
     */
    public static final ColorDrawable[] colorDrawables = { new ColorDrawable(colors[0]), new ColorDrawable(colors[1]) }; 

    public static final ColorDrawable[] colorDrawablesCategory = { new ColorDrawable(categoryColors[0]), new ColorDrawable(categoryColors[1]) }; 


    public static final int[] bookingRowColors = { IPConstants.getKeySafely(IAdapter.BOOKING_ROW_COLOR).equalsIgnoreCase(IAdapter.CLEAR) ? IAdapter.CLEAR_COLOR : ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.BOOKING_ROW_COLOR)),
            IPConstants.getKeySafely(IAdapter.BOOKING_ROW_ALTERNATE_COLOR).equalsIgnoreCase(IAdapter.CLEAR) ? IAdapter.CLEAR_COLOR : ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.BOOKING_ROW_ALTERNATE_COLOR)) };

    public static final ColorDrawable[] bookingColorDrawables = { new ColorDrawable(bookingRowColors[0]), new ColorDrawable(bookingRowColors[1]) };

    /**
     * Unlike the row colours, title, subtitle and label colours have no clear check and always go
     * through ColorParser.
     */
    public static final int[] title_colors = { ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.TITLE_COLOR)), ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.TITLE_ALTERNATE_COLOR)) };

    public static final int[] category_title_colors = { ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.CATEGORY_TITLE_COLOR)),
            ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.CATEGORY_TITLE_ALTERNATE_COLOR)) };

    public static final int[] subtitle_colors = { ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.SUBTITLE_COLOR)), ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.SUBTITLE_ALTERNATE_COLOR)) };

    /**
     * Read from the same keys as subtitle_colors.
     */
    public static final int[] subtitle_extra_colors = { ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.SUBTITLE_COLOR)), ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.SUBTITLE_ALTERNATE_COLOR)) };

    public static final int[] label_colors = { ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.LABEL_COLOR)), ColorParser.parseColor(IPConstants.getKeySafely(IAdapter.LABEL_ALTERNATE_COLOR)) };

    /**
     * The setting holds a fraction scaled to the 0–255 range and rounded, e.g. 0.5 gives 127.5,
     * which rounds to 128; a value that is not a number makes Float.parseFloat throw during
     * interface initialization, which then fails every later access to these fields.
     */
    public static final int alpha = Math.round(Float.parseFloat(IPConstants.getKeySafely("app_std_row_table_alpha")) * 255);

    /**
     * Same scaling as alpha, read from the booking row setting.
     */
    public static final int bookingRowAlpha = Math.round(Float.parseFloat(IPConstants.getKeySafely("app_std_booking_row_table_alpha")) * 255);

    public static final int booking_title_color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booking_row_title_color"));

    /**
     * Reuses the subtitle and label keys, so booking rows get the same colours as SUBTITLE_COLOR
     * and LABEL_COLOR.
     */
    public static final int booking_subtitle_color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_subtitle_table_color"));

    public static final int booking_label_color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_label_table_color"));

    void init();

    Bitmap getBitmapFormDB(String fileNamePath, float ratio);

    BitmapDrawable manageBitmap(String path, float ratio);

    Object resolveLayoutItems(Object view, View source);

}
