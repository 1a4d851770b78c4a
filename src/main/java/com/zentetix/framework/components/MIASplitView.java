/*
 * Splits the screen into two stacked child component containers with a draggable track bar between
 * them; the upper container is built from the background_container args and the lower from
 * foreground_container. Once the frame reports its size, the split is placed according to
 * drawer_start_position. After that, touch events on the frame either drag the track, resizing
 * both holders live through fixHeights, or, on a tap of the track, animate it to the resting spot
 * chosen by getClampDestination. Both paths notify the map_view component in the background
 * container, and dataChanged messages received here are forwarded to the list_view targets
 * collected from both configurations.
 */
package com.zentetix.framework.components;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.SizeRetrieverFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIASplitView extends MIABaseComponent implements View.OnTouchListener{

    private LinearLayout root;
    private SizeRetrieverFrameLayout frame;
    private FrameLayout backgroundContainer;
    private FrameLayout foregroundContainer;
    private TextView track;
    private MIABaseComponentContainer backgroundFragment;
    private MIABaseComponentContainer foregroundFragment;

    private boolean moving = false;
    /**
     * Frame height in pixels, zero until onSizeRetrieved runs; every track position below is
     * measured from the top of the frame.
     */
    private int root_height = 0;
    private int track_height = 0;
    /**
     * Distance from the touch point to the track's centre at ACTION_DOWN, kept for the whole drag
     * so the track does not jump under the finger.
     */
    private int offset = 0;
    private int y = 0;
    private View touchedView;
    private MotionEvent touchEvent;
    /**
     * Recognises taps; it is set to null while a tap animation is being started and rebuilt when a
     * gesture ends.
     */
    private GestureDetector gestureDetector;
    private String drawer_icon_glyph;
    /**
     * Created on the first tap and reused; each later tap only retargets its start and end values.
     */
    private ValueAnimator valueAnimator;
    /**
     * target_uid values of list_view components in both child configurations, used to forward
     * dataChanged messages.
     */
    private ArrayList<String> targets;
    private String drawer_start_position;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container_, Bundle savedInstanceState) {
        super.onCreateView(inflater, container_, savedInstanceState);
        root = (LinearLayout) inflater.inflate(R.layout.split_view_fragment, container_, false);
        frame = (SizeRetrieverFrameLayout) root.findViewById(R.id.frame);
        frame.setTag("drawerView");
        frame.setBackgroundColor(Color.BLACK);
        frame.setOnTouchListener(this);
        frame.setOnSizeRetrievedListener(new SizeRetrieverFrameLayout.OnSizeRetrievedListener() {
            @Override
            public void onSizeRetrieved(int width, int height) {
                // Worked example with root_height 1000 and track_height 120: the default centre
                // gives y1 = y2 = 440, so the background is 440 high, the track sits at 440 and
                // the foreground starts at 560 with height 441; "top" gives y1 = 0, y2 = 880, and
                // "bottom" gives y1 = 880, y2 = 1000.
                root_height = height;
                int y1 = root_height / 2 - track_height / 2;
                int y2 = root_height / 2 - track_height / 2;
                if (drawer_start_position != null && drawer_start_position.equalsIgnoreCase("top")) {
                    y1 = 0;
                    y2 = root_height - track_height;
                } else if (drawer_start_position != null && drawer_start_position.equalsIgnoreCase("bottom")) {
                    y1 = root_height - track_height;
                    y2 = root_height;
                }

                fixHeights(y1, y2 + 1);
                Logger.onChannel(Channel.DEBUG, "# starting root_height: " + root_height);
                // Removing the listener makes this initial placement happen once, so later size
                // reports do not undo a position the user has dragged to.
                frame.removeOnSizeRetrievedListener();
            }
        });

        gestureDetector = new GestureDetector(getContext(), new SingleTapGesture());

        // For example, 120 pixels at a density of 3.
        track_height = (int) (40 * getResources().getDisplayMetrics().density);   // 40 dp
        try {
            // optString yields an empty string for a missing key, which the next line replaces
            // with the default glyph; a missing args object throws and is only logged.
            drawer_icon_glyph = getComponent().optJSONObject("args").optString("drawer_icon_glyph");
            if (drawer_icon_glyph == null || drawer_icon_glyph.length() == 0) drawer_icon_glyph = "f036";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only "top" and "bottom" (in any case) change the start position; anything else,
            // including a missing value, leaves the track centred.
            drawer_start_position = getComponent().optJSONObject("args").optString("drawer_start_position");
            Logger.onChannel(Channel.DEBUG, "# drawer_start_position : " + drawer_start_position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundContainer = (FrameLayout) frame.findViewById(R.id.top_fragment_holder);
        foregroundContainer = (FrameLayout) frame.findViewById(R.id.bottom_fragment_holder);
        track = (TextView) frame.findViewById(R.id.track);
        FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, track_height);
        // The track is moved by setTranslationY in fixHeights, so its layout position must be the
        // top edge for the translation to equal y1.
        trackParams.gravity = Gravity.TOP;
        track.setLayoutParams(trackParams);
        track.setId(R.id.split_view_track_id);
        track.setTag("drawerIconLabel");
        track.setGravity(Gravity.CENTER);
        track.setText(drawer_icon_glyph);
        track.setBackgroundColor(Color.BLACK);

        // These locals shadow the container fields, so from here to the end of the method the
        // names refer to the JSON configurations; a missing or invalid string falls back to an
        // empty object.
        JSONObject backgroundContainer;
        try {
            backgroundContainer = new JSONObject(getComponent().optJSONObject("args").optString("background_container"));
        } catch (JSONException je) {
            je.printStackTrace();
            backgroundContainer = new JSONObject();
        }
        JSONObject foregroundContainer;
        try {
            foregroundContainer = new JSONObject(getComponent().optJSONObject("args").optString("foreground_container"));
        } catch (JSONException je) {
            je.printStackTrace();
            foregroundContainer = new JSONObject();
        }

        backgroundContainer = ConfigurationUtils.parse(backgroundContainer);
        foregroundContainer = ConfigurationUtils.parse(foregroundContainer);

        targets = new ArrayList<>();
        targets.addAll(getTargetsForController(backgroundContainer));
        targets.addAll(getTargetsForController(foregroundContainer));

        backgroundFragment = MIABaseComponentContainer.newInstance();
        backgroundFragment.childOf(getMiaBaseComponentContainer());
            backgroundFragment.setConfiguration(backgroundContainer);
            // Child ids derive from the parent container's id, so "home" becomes "home_background"
            // and "home_foreground".
            backgroundFragment.setInstance_id(getMiaBaseComponentContainer().getInstance_id() + "_background");
        foregroundFragment = MIABaseComponentContainer.newInstance();
        foregroundFragment.childOf(getMiaBaseComponentContainer());
            foregroundFragment.setConfiguration(foregroundContainer);
            foregroundFragment.setInstance_id(getMiaBaseComponentContainer().getInstance_id() + "_foreground");

        root.setBackgroundColor(Color.BLACK);
        styleComponent(root);

        return root != null ? root : new View(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMiaBaseComponentContainer().getDispatcher().registerComponent(onUidRequested(), onNameRequested(), "shared_source", this);
        getMiaBaseComponentContainer().getDispatcher().registerComponent(onUidRequested(), onNameRequested(), "datasource", this);
        // The two child containers are handed to the navigation factory for the two holder ids,
        // background on top and foreground below; componentIsReady comes only after both requests.
        NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(getActivity(), R.id.top_fragment_holder, backgroundFragment);
        NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(getActivity(), R.id.bottom_fragment_holder, foregroundFragment);

        componentIsReady();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        touchedView = view;
        touchEvent = motionEvent;
        // The detector reports true only for the up event of a single tap, since SingleTapGesture
        // overrides nothing else; a null detector sends every event to the drag branches below.
        if (gestureDetector != null && gestureDetector.onTouchEvent(motionEvent)) {
            // Hit test: the tap counts only if it lands within the track's current band, from its
            // translation down by track_height.
            if (motionEvent.getY() >= track.getTranslationY() && motionEvent.getY() <= track.getTranslationY() + track_height) {
                Logger.onChannel(Channel.DEBUG, "# tap detected on " + (int)track.getTranslationY());
                ClampDestination clampDestination = getClampDestination(track.getTranslationY());
                int toY;
                int fromY = (int)track.getTranslationY();
                switch (clampDestination) {
                    case TOP:
                        toY = 0;
                        break;
                    case CENTER:
                        toY = root_height / 2 - track_height / 2;
                        break;
                    case BOTTOM:
                        toY = root_height - track_height;
                        break;
                    default:
                        return false;
                }

                // The update listener clamps each animated value, derives the foreground height
                // from it and resizes both holders, so every frame is laid out like a drag step.
                if (valueAnimator == null) {
                    valueAnimator = ValueAnimator.ofInt(0, 0);
                    valueAnimator.setStartDelay(0);
                    valueAnimator.setDuration(400);
                    valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        int value;
                        int y1;
                        int y2;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            value = (int) animation.getAnimatedValue();

                            y1 = clamp(value);
                            // Example with root_height 1000 and track_height 120: an animated
                            // value of 200 gives y1 = 200 and y2 = 680, then fixHeights(200, 681).
                            y2 = clamp(root_height - y1 - track_height);

                            fixHeights(y1, y2 + 1);

                            // DISPATCHING message to map_view so that it knows that canMeasure is now true, so that it can build correctly markers etc.
                            MessageModel canMeasure = new MessageModel();
                            canMeasure.setTrigger_event("canMeasure");
                            canMeasure.setMessage("true");
                            backgroundFragment.getDispatcher().dispatchMessageByComponentName("map_view", canMeasure);
                        }
                    });
                }

                // Nulling the detector sends the recursive ACTION_CANCEL call below past the tap
                // branch and into the reset branch, which ends the drag begun on ACTION_DOWN and
                // builds a new detector.
                gestureDetector = null;
                // Cancelling first lets a second tap restart from the track's current translation,
                // which fromY has already read.
                if (valueAnimator.isRunning())
                    valueAnimator.cancel();
                valueAnimator.setIntValues(fromY, toY);
                valueAnimator.start();
            }
            // Rewriting the event to ACTION_CANCEL and feeding it back through onTouch clears any
            // drag state; because the action is no longer ACTION_UP, the reset branch sends no
            // updateRegion.
            motionEvent.setAction(MotionEvent.ACTION_CANCEL);

            onTouch(view, motionEvent);

        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !moving) {
            moving = true;
            // Touch y is clamped to [0, root_height]. With the track at 440 and height 120 its
            // centre is 500, so a touch at 530 gives offset 30.
            y = (int) Math.max(0, Math.min(motionEvent.getY(), root_height));
            offset = y - ((int)track.getTranslationY() + track_height/2);

        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && moving) {
            y = (int) Math.max(0, Math.min(motionEvent.getY(), root_height));

            // Continuing the example with root_height 1000, a move to 600 gives y1 = 600 - 60 - 30
            // = 510 and y2 = 1000 - 510 - 120 = 370, so fixHeights(510, 371).
            int y1 = y - track_height/2 - offset;
            int y2 = root_height - y1 - track_height;

            y1 = clamp(y1);
            y2 = clamp(y2);

            fixHeights(y1, y2 + 1);

        } else if (moving) {
            // Any other event ends the drag; only a real ACTION_UP tells map_view to update its
            // region, while a cancel only resets.
            moving = false;
            offset = 0;
            y = 0;
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                MessageModel updateRegion = new MessageModel();
                updateRegion.setTrigger_event("updateRegion");
                backgroundFragment.getDispatcher().dispatchMessageByComponentName("map_view", updateRegion);
            }
            gestureDetector = new GestureDetector(getContext(), new SingleTapGesture());
        }
        // Returning true from ACTION_DOWN onward keeps the frame receiving the rest of the
        // gesture; it turns false once the drag ends.
        return moving;
    }

    /**
     * Limits a track position to [0, root_height - track_height], so the track stays inside the
     * frame.
     */
    private int clamp(int value) {
        if (value > root_height - track_height) {
            value = root_height - track_height;
        } else if (value < 0) {
            value = 0;
        }
        return value;
    }

    /**
     * y1 is the background height and the track position, and y2 is the foreground height; the
     * foreground is shifted to start just below the track at y1 + track_height.
     */
    private void fixHeights(int y1, int y2) {
        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
        p1.height = y1;
        backgroundContainer.setLayoutParams(p1);

        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) foregroundContainer.getLayoutParams();
        p2.height = y2;
        foregroundContainer.setLayoutParams(p2);

        track.setTranslationY(y1);
        foregroundContainer.setTranslationY(track_height + y1);
    }

    /**
     * Picks where a tap sends the track. At the top (within a 4 dp tolerance) it goes to the
     * centre, at the centre it goes to the bottom, and at the bottom it goes back to the centre;
     * elsewhere it uses quarter-height bands. With root 1000, track 120 and tolerance 12: 0 gives
     * CENTER, 440 gives BOTTOM, 900 gives CENTER, 150 gives TOP, 700 gives BOTTOM and 500 gives
     * CENTER.
     */
    private ClampDestination getClampDestination(float trackY) {
        float tollerance = 4 * getContext().getResources().getDisplayMetrics().density;  // 4 dp
        if (trackY <= tollerance)
            return ClampDestination.CENTER;
        else if (trackY >= root_height * .5f - track_height * .5f - tollerance && trackY <= root_height * .5f - track_height * .5f + tollerance)
            return ClampDestination.BOTTOM;
        else if (trackY >= root_height - track_height - tollerance)
            return ClampDestination.CENTER;
        else
            if (trackY <= root_height * .25f - track_height * .5f)
                return ClampDestination.TOP;
            else if (trackY > root_height * .75f - track_height * .5f)
                return ClampDestination.BOTTOM;
            else if (trackY > root_height * .25f - track_height * .5f && trackY <= root_height * .75f - track_height * .5f)
                return ClampDestination.CENTER;
            else
                return ClampDestination.NONE;
    }


    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        // A message of any other type is replaced by an empty MessageModel before its trigger
        // event is read.
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }
        String trigger_event = request.getTrigger_event();

        // Forwards region updates to map_view inside the background container.
        if (trigger_event.equalsIgnoreCase("updateRegion")) {
            backgroundFragment.getDispatcher().dispatchMessageByComponentName("map_view", request);
        }

        if (trigger_event.equalsIgnoreCase("dataChanged")) {
            JSONObject message1 = (JSONObject) request.getMessage();
            boolean decode_subarray = Boolean.valueOf(request.getExtra_info().toString());
            // The original message object is forwarded once per collected target to both children,
            // so a target listed twice receives it twice.
            for(String targetName: targets){
                if(backgroundFragment != null && backgroundFragment.getDispatcher() != null){
                    backgroundFragment.getDispatcher().dispatchMessageToAllTargeting(targetName, message);
                }
                if(foregroundFragment != null && foregroundFragment.getDispatcher() != null){
                    foregroundFragment.getDispatcher().dispatchMessageToAllTargeting(targetName, message);
                }
            }
        }

        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    /**
     * Resting places for a tapped track; NONE makes onTouch return false without animating.
     */
    enum ClampDestination {
        NONE, TOP, CENTER, BOTTOM
    }

    /**
     * Claims only the single-tap-up event, so onTouch can tell a tap from a drag.
     */
    private class SingleTapGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Scans a container configuration's components array for entries named list_view (in any case)
     * and returns their target_uid with "parent." removed, so "parent.orders" becomes "orders"; a
     * configuration without the array yields an empty list.
     */
    private ArrayList<String> getTargetsForController(JSONObject controller)
    {
        ArrayList<String> targets = new ArrayList<>();
        JSONArray components = controller.optJSONArray("components");
        if (components != null) {
            for (int i = 0;i<components.length();i++) {
                JSONObject component = components.optJSONObject(i);
                if (component != null && component.optString("name") != null &&
                        component.optString("name").equalsIgnoreCase("list_view") &&
                        component.optString("target_uid") != null) {
                    targets.add(component.optString("target_uid").replace("parent.",""));
                }
            }
        }
        return targets;
    }
}
