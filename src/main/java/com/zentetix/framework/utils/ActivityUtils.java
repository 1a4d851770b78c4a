/*
 * Picks the enter and exit animation for each activity and keeps a process-wide count of stacked
 * activities that drives that choice. overrideEnterTransition may raise the count, depending on
 * the navigation mode NavigationHelper reports and the activity's container kind, and then picks
 * the push animation or none. overrideExitTransition plays the pop animation while the count is
 * positive and then lowers it. Splash and dashboard activities are skipped in both directions, and
 * login or registration screens get no animation. Enter and exit calls need to pair up for the
 * count to follow the real stack.
 */
package com.zentetix.framework.utils;

import android.app.Activity;

import com.zentetix.framework.R;
import com.zentetix.framework.core.AppSplashActivity;
import com.zentetix.framework.core.DashBoardActivity;
import com.zentetix.framework.core.FacebookRegistrationActivity;
import com.zentetix.framework.core.LoginViewActivity;
import com.zentetix.framework.core.LoginViewActivityNew;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.core.RegistrationViewActivity;
import com.zentetix.framework.core.RegistrationViewActivityNew;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

public class ActivityUtils {
	/**
	 * One counter shared by every activity in the process; it only changes through
	 * incrementStackSize and decrementStackSize.
	 */
	private static int activityStackSize = 0;

	public static void incrementStackSize() {
		activityStackSize++;
	}

	public static void decrementStackSize() {
		activityStackSize--;
		// Clamped so an exit with no matching enter leaves the count at 0 instead of -1.
		if (activityStackSize < 0) {
			activityStackSize = 0;
		}
	}

	public static int getStackSize() {
		return activityStackSize;
	}

	public static void overrideEnterTransition(Activity activity) {
		if(activity != null) {
	        if (activity instanceof AppSplashActivity) {
	            // DO NOTHING
	        } else if (activity instanceof DashBoardActivity) {
	            // DO NOTHING
	        } else if (activity instanceof LoginViewActivity || activity instanceof LoginViewActivityNew || activity instanceof RegistrationViewActivity || activity instanceof RegistrationViewActivityNew || activity instanceof FacebookRegistrationActivity) {
	        	activity.overridePendingTransition(0, 0);
	
	        } else if (NavigationHelper.isDashBoardNavigation()) {
	            boolean isChildContainer = NavigationHelper.isChildContainer(activity);
	            boolean isTabContainer = NavigationHelper.isTabContainer(activity);
	            boolean isPushContainer = NavigationHelper.isPushContainer(activity);
	
	            // Tab containers are not counted, so switching tabs does not deepen the stack.
	            if (!isTabContainer) {
	            	incrementStackSize();
	            }
	
	            // Checked after the increment: a normal activity animates only from the second
	            // level on, and a child container from the first. Starting from 0, the first
	            // normal activity makes the count 1 and gets no animation; the next one makes it 2
	            // and slides in.
	            if ((activityStackSize > 1 && !isChildContainer) || (activityStackSize > 0 && isChildContainer)) {
	
	                // Tab and push containers enter without animation even when stacked.
	                if (!isTabContainer && !isPushContainer) {
	                	activity.overridePendingTransition(R.anim.activity_push_enter, 0);
	
	                } else {
	                	activity.overridePendingTransition(0, 0);
	                }
	
	            } else {
	            	activity.overridePendingTransition(0, 0);
	            }
	
	            printStackSize(activity);
	
	        } else if (NavigationHelper.isMenuNavigation()) {
	            boolean isChildContainer = NavigationHelper.isChildContainer(activity);
	            boolean isTabContainer = NavigationHelper.isTabContainer(activity);
	            boolean isSplashActivity = activity instanceof AppSplashActivity;
	            boolean isPushContainer = NavigationHelper.isPushContainer(activity);
	
	            // In menu navigation only child containers that are neither tabs nor the splash
	            // screen are counted.
	            if (isChildContainer && !isTabContainer && !isSplashActivity) {
	            	incrementStackSize();
	            }
	
	            // Unlike dashboard navigation there is no depth threshold: any counted child
	            // container that is not a push container slides in.
	            if (isChildContainer && !isTabContainer && !isSplashActivity && !isPushContainer) {
	            	activity.overridePendingTransition(R.anim.activity_push_enter, 0);
	
	            } else {
	            	activity.overridePendingTransition(0, 0);
	            }
	
	            printStackSize(activity);
	
	        } else {
	        	activity.overridePendingTransition(0, 0);
	
	        	printStackSize(activity);
	        }
		}
    }

    public static void overrideExitTransition(Activity activity) {
    	if(activity != null) {
	        if (activity instanceof AppSplashActivity) {
	            // DO NOTHING
	        } else if (activity instanceof DashBoardActivity) {
	            // DO NOTHING
	        } else if (activity instanceof LoginViewActivity || activity instanceof LoginViewActivityNew || activity instanceof RegistrationViewActivity || activity instanceof RegistrationViewActivityNew || activity instanceof FacebookRegistrationActivity) {
	        	activity.overridePendingTransition(0, 0);
	
	        } else {
	            boolean isTabContainer = NavigationHelper.isTabContainer(activity);
	
	            // The check runs before the decrement, so the activity that is leaving still
	            // counts; at count 0 no override is made at all.
	            if (activityStackSize > 0 && !isTabContainer) {
	            	activity.overridePendingTransition(0, R.anim.activity_pop_exit);
	            }
	
	            // Tab containers leave the count alone on exit, as on enter.
	            if (!isTabContainer) {
	            	decrementStackSize();
	            }
	
	            printStackSize(activity);
	        }
    	}
    }

    private static void printStackSize(Activity activity) {
        boolean isChildContainer = NavigationHelper.isChildContainer(activity);
        boolean isTabContainer = NavigationHelper.isTabContainer(activity);
        boolean isLoginContainer = NavigationHelper.isLoginContainer(activity);
        Logger.onChannel(Channel.DEBUG, "# ACTIVITY STACK(" + activityStackSize + ") : child=" + isChildContainer + ", tab="
                + isTabContainer + ", login=" + isLoginContainer);

    }
}
