/*
 * Ties a toolbar view to a web view so that the toolbar slides with page scrolling and docks fully
 * in or out when scrolling settles. onCreate reads the two component ids from args.
 * onComponentsReady sends each a "getView" message and keeps the replies. Once both replies are
 * present, it installs a load listener that resets state on each page and a scroll listener that
 * moves the toolbar. toolbarScrollSum, toolbarHeight, scrollY and the animating flag are shared by
 * these listeners and by the dock animator's listener.
 */
package com.zentetix.framework.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

import com.zentetix.framework.components.listeners.WebViewLoadListener;
import com.zentetix.framework.components.listeners.WebViewScrollListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.MIAWebView;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

public class MIAAnimateToolbarComponent extends MIABaseComponent {

    private String webview_component_id = null;
    private String toolbar_component_id = null;

    private View toolbarView = null;
    private MIAWebView miaWebView = null;

    private FastOutSlowInInterpolator fastOutSlowInInterpolator;

    /**
     * Kept between 0 and toolbarHeight while scrolling, and measured in the same pixels as the
     * translation.
     */
    private float toolbarScrollSum = 0f;
    private float toolbarHeight = 0f;
    /**
     * Net vertical scroll since the last page load. It is read only to tell whether the page is
     * back at its start.
     */
    private int scrollY = 0;
    private boolean animating;

    private ObjectAnimator translateAnimator;

    // HAS UI
    @Override
    public boolean hasUI() {
        return false;
    }

    // ON CREATED
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SET RETAIN INSTANCE
        setRetainInstance(true);

        // PARSE COMPONENT ARGS
        if (getComponent().has("args") && getComponent().optJSONObject("args") != null) {
            // webview_component_id
            if (getComponent().optJSONObject("args").has("webview_component_id") && getComponent().optJSONObject("args").optString("webview_component_id") != null) {
                webview_component_id = getComponent().optJSONObject("args").optString("webview_component_id");
            }

            // toolbar_component_id
            if (getComponent().optJSONObject("args").has("toolbar_component_id") && getComponent().optJSONObject("args").optString("toolbar_component_id") != null) {
                toolbar_component_id = getComponent().optJSONObject("args").optString("toolbar_component_id");
            }
        }

        // ANIMATION PROPERTIES
        this.fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

        // CAPTURE REFERENCE TO UI COMPONENTS
        if (webview_component_id != null && toolbar_component_id != null) {
            // HELPER
            MessageModel messageModel = new MessageModel(null, null, "getView");

            // GET FIRST RESPONSE
            Object toolbarViewObj = getDispatcher().dispatchMessageByComponentId(toolbar_component_id, messageModel);

            // A reply that is not a View leaves toolbarView null, so no listeners are installed
            // below.
            if (toolbarViewObj != null && toolbarViewObj instanceof View) {
                toolbarView = (View) toolbarViewObj;
            }

            // GET FIRST RESPONSE
            Object miaWebViewObj = getDispatcher().dispatchMessageByComponentId(webview_component_id, messageModel);

            if (miaWebViewObj != null && miaWebViewObj instanceof MIAWebView) {
                miaWebView = (MIAWebView) miaWebViewObj;
            }
        }

        // CHECK REFERENCE TO ALL COMPONENTS
        if (toolbarView != null && miaWebView != null) {
            // WEBVIEW LOAD LISTENER
            miaWebView.addWebViewLoadListener(new WebViewLoadListener() {
                @Override
                public void onPageLoadStart() {
                    scrollY = 0;
                    toolbarScrollSum = 0;
                    // The height is read at each load, once the toolbar has been measured.
                    toolbarHeight = (toolbarView != null) ? toolbarView.getMeasuredHeight() : 0;

                    // The flag stays true until the load ends, so scroll events during loading do
                    // not move the toolbar.
                    animating = true;
                    toolbarView.setTranslationY(0);
                }

                @Override
                public void onPageLoadEnd(String url) {
                    scrollY = 0;
                    toolbarScrollSum = 0;
                    toolbarHeight = (toolbarView != null) ? toolbarView.getMeasuredHeight() : 0;

                    animating = false;
                    toolbarView.setTranslationY(0);

                    // HELPER
                    MessageModel messageModel = new MessageModel(url, null, "updateStack");

                    // NOTIFY TOOLBAR
                    getDispatcher().dispatchMessageByComponentId(toolbar_component_id, messageModel);
                }

                @Override
                public void onPageLoadFail(String data) {
                }
            });

            miaWebView.setWebViewScrollListener(new WebViewScrollListener() {
                @Override
                public void onScrolled(int l, int t, int oldLeft, int oldTop) {
                    scrollY += (t - oldTop);

                    if (!animating) {

                        // Dividing by 16 makes the toolbar move more slowly than the content. For
                        // example, 160 px of scroll adds 10 to the sum.
                        float dY = (t - oldTop) / 16f;
                        toolbarScrollSum += dY;

                        if (toolbarScrollSum > toolbarHeight) {
                            toolbarScrollSum = toolbarHeight;
                        }

                        if (toolbarScrollSum < 0) {
                            toolbarScrollSum = 0;
                        }

                        // The sum becomes a fraction of the height, is eased, and is scaled back.
                        // With height 56 and sum 56 the fraction is 1 and the toolbar shifts by
                        // the full 56.
                        float offset = (1f / toolbarHeight) * toolbarScrollSum;
                        offset = fastOutSlowInInterpolator.getInterpolation(offset);
                        toolbarView.setTranslationY(toolbarHeight * offset);
                    }
                }

                @Override
                public void onScrollStateChanged(int state) {
                    if (!animating) {
                        // Docking happens only on state 3, and never while an animation or a load
                        // is in progress.
                        if (state == 3) {
                            dockToNearest();
                        }
                    }
                }
            });
        }
    }

    @Override
    public Object onMessageReceived(String sender_uid, String sender_component_class_name, Object message) {
        // HELPER
        MessageModel messageModel = new MessageModel();
        if(message instanceof MessageModel)
            messageModel = (MessageModel) message;

        // CHECKS INCOMING messageModel
        if (messageModel.getTrigger_event().compareToIgnoreCase("foo") == 0) {

        }

        // RETURN DEFAULT OBJECT
        return null;
    }

    private void dockToNearest() {
        Logger.onChannel(Channel.DEBUG, "# dockToNearest called !");

        float startY = toolbarView.getTranslationY();
        float endY = 0;

        // With height 56, a translation of 20 docks to 0 and one of 40 docks to 56. It docks to 0
        // whatever the translation when scrollY is 0.
        if (toolbarView.getTranslationY() <= (toolbarHeight/2) || scrollY == 0) {
            endY = 0;
        } else {
            endY = toolbarHeight;
        }

        // Cancelling fires onAnimationCancel, which clears the flag before the new animator starts
        // and sets it again.
        if (translateAnimator != null && translateAnimator.isRunning()) {
            translateAnimator.cancel();
        }

        translateAnimator = ObjectAnimator.ofFloat(toolbarView, "translationY", startY, endY);
        translateAnimator.setDuration(225);
        translateAnimator.setStartDelay(0);
        translateAnimator.setInterpolator(fastOutSlowInInterpolator);
        translateAnimator.addListener(animatorListener);
        translateAnimator.start();
    }

    /**
     * Shared by every animator that dockToNearest creates.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            animating = true;

            Logger.onChannel(Channel.DEBUG, "# animation started !");
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animating = false;
            // Syncing the sum to the docked position makes the next scroll continue from where the
            // toolbar rests.
            toolbarScrollSum = toolbarView.getTranslationY();

            Logger.onChannel(Channel.DEBUG, "# animation finished !");
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            animating = true;
        }
    };
}
