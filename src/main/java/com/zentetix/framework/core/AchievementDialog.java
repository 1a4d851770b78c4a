/*
 * A dialog that announces an award. The caller sets a template name, a message and a point value,
 * and each show() rebuilds the content from them. The "award_box_view" template uses a layout with
 * a close button, themed background images and a star. The "award_full_view" template uses another
 * layout whose background image is clipped to a circle. Any other template leaves the content
 * unset and only applies the transparent window background and the animation.
 */
package com.zentetix.framework.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.R;

public class AchievementDialog extends Dialog {
    public final static String ACHIEVEMENT_DIALOG_ON = "achievement_dialog_on";
    private String ui_tmpl = "";
    private String msg = "";
    private String val = "";
    private String animation_tmpl = "zoom_animation";
    private Button close;
    private ImageView star;
    private TextView message;
    private TextView points;
    private MIACroppableLinearLayout messageContainer;
    private int topRoundCorners = 0;
    /**
     * Records that the no-title feature was already requested, because show() re-runs init and
     * Android rejects a feature request once content has been set.
     */
    private boolean noTitleRequested = false;

    public AchievementDialog(Context context, int theme) {
        super(context, theme);
    }

    public AchievementDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AchievementDialog(Context context) {
        super(context);
    }

    private void init() {

        topRoundCorners = getContext().getResources().getDimensionPixelOffset(R.dimen.default_margin);

        // A zero result means the names match ignoring case, so "Award_Box_View" selects the box
        // layout.
        if (ui_tmpl.compareToIgnoreCase("award_box_view") == 0) {
            init_award_box();
        } else if (ui_tmpl.compareToIgnoreCase("award_full_view") == 0) {
            init_award_full();
        }

        // Makes the window background transparent, so only the areas the layout draws are visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setAnimation();
    }

    @Override
    public void show() {
        // Content is built here rather than in a constructor, so setters called before show() take
        // effect and each show() reflects the latest values.
        init();
        super.show();
    }

    public void addNewDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    private void init_award_box() {
        if (!noTitleRequested) { requestWindowFeature(Window.FEATURE_NO_TITLE); noTitleRequested = true; }
        setContentView(R.layout.achievement_dialog_layout);

        messageContainer = (MIACroppableLinearLayout) findViewById(R.id.message_container);
        star = (ImageView) findViewById(R.id.star);
        close = (Button) findViewById(R.id.close);
        message = (TextView) findViewById(R.id.message);
        points = (TextView) findViewById(R.id.points);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        message.setText(msg);
        // val must hold a number such as "150.0", which shows as 150 followed by the points
        // string. The default empty value makes parseFloat throw, so setVal must be called first.
        float pointsValue = Float.parseFloat(val);
        points.setText(((int) pointsValue) + " " + getContext().getResources().getString(R.string.points));

        // Both images are looked up through IPConstants keys and loaded by BitmapLoader; the star
        // is brought to the front so it draws above the container.
        Drawable drawable2Container    = BitmapLoader.getImage(IPConstants.getKeySafely("app_std_beacon_pop_up_award_bg_image"), getContext());
        Drawable drawable2Star         = BitmapLoader.getImage(IPConstants.getKeySafely("app_std_beacon_pop_up_award_beacon_star"), getContext());

        messageContainer.setBackgroundDrawable(drawable2Container);
        star.setBackgroundDrawable(drawable2Star);
        star.bringToFront();

        message.setTypeface(FontManager.getInstance(getContext()).getFont("HelveticaNeue"), Typeface.ITALIC);
        points.setTypeface(FontManager.getInstance(getContext()).getFont("HelveticaNeue"), Typeface.BOLD);
        close.setTypeface(FontManager.getInstance(getContext()).getFont("HelveticaNeue"), Typeface.ITALIC);
    }

    private void setAnimation(){

        WindowManager.LayoutParams lpDialog = getWindow().getAttributes();
        lpDialog.windowAnimations = android.R.anim.fade_in;
        getWindow().setAttributes(lpDialog);
    }

    private void init_award_full() {
        if (!noTitleRequested) { requestWindowFeature(Window.FEATURE_NO_TITLE); noTitleRequested = true; }
        setContentView(R.layout.achievement_dialog_random_layout);

        message = (TextView) findViewById(R.id.message);
        points = (TextView) findViewById(R.id.points);

        message.setText(msg);
        float pointsValue = Float.parseFloat(val);
        points.setText(((int) pointsValue) + " " + getContext().getResources().getString(R.string.points));

        message.setTypeface(FontManager.getInstance(getContext()).getFont("HelveticaNeue"), Typeface.ITALIC);
        points.setTypeface(FontManager.getInstance(getContext()).getFont("HelveticaNeue"), Typeface.BOLD);

        ImageView circle = (ImageView) findViewById(R.id.background);
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(),
                R.drawable.background_achievement_dialog_2x);
        // Replaces the decoded bitmap with a copy clipped to a circle before it is shown.
        bitmap = getBitmapClippedCircle(bitmap);
        circle.setImageBitmap(bitmap);
    }

    /**
     * Copies the bitmap into a same-sized ARGB_8888 bitmap, drawing only inside a circle path and
     * leaving everything outside it transparent.
     */
    public static Bitmap getBitmapClippedCircle(Bitmap bitmap) {

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Path path = new Path();
        // The centre uses integer halves and the radius is min(width, height / 2). A 200 by 100
        // bitmap gets a circle at (100, 50) with radius 50; a 100 by 300 bitmap gets a circle at
        // (50, 150) with radius 100.
        path.addCircle(
                (float) (width / 2)
                , (float) (height / 2)
                , (float) Math.min(width, (height / 2))
                , Path.Direction.CCW);

        final Canvas canvas = new Canvas(outputBitmap);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return outputBitmap;
    }

    /**
     * Makes a circular crop in three steps. It clears the output to transparent, draws an opaque
     * circle of radius width / 2 at the centre, and then draws the source with SRC_IN, so only
     * pixels that overlap the circle keep their source colour.
     */
    public Bitmap getRowndedBitamp(Bitmap mypath) {

        Bitmap output = Bitmap.createBitmap(mypath.getWidth(), mypath.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(output);
        Paint p = new Paint();
        Rect rect = new Rect(0, 0, mypath.getWidth(), mypath.getHeight());
        p.setAntiAlias(true);
        can.drawARGB(0, 0, 0, 0);
        can.drawCircle(mypath.getWidth() / 2,
                mypath.getHeight() / 2, mypath.getWidth() / 2, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        can.drawBitmap(mypath, rect, rect, p);
        return output;
    }

    public String getUi_tmpl() {
        return ui_tmpl;
    }

    public void setUi_tmpl(String ui_tmpl) {
        this.ui_tmpl = ui_tmpl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getAnimation_tmpl() {
        return animation_tmpl;
    }

    public void setAnimation_tmpl(String animation_tmpl) {
        // Null or empty input is ignored, which keeps the previous value, initially
        // "zoom_animation".
        if (animation_tmpl != null && animation_tmpl.length() > 0){
            this.animation_tmpl = animation_tmpl;
        }
    }

}
