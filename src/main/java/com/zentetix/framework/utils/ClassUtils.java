/*
 * Translates between detail controller classes, section names and the controller keys the
 * Controller factory resolves, and builds launch intents from controller settings rows.
 * getSectionFromActivity compares a simple class name against each known detail controller's
 * class, and getActivityFromSection maps a section back to its key. getActivity chains the two, so
 * a matching class name comes back as its key. getController resolves a row's android_controller
 * key to a class and copies the whole row into the intent.
 */
package com.zentetix.framework.utils;

import android.content.Context;
import android.content.Intent;

import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassUtils {

	public static String getSectionFromActivity(String activityName){

		// An empty string means no match; getActivity relies on that rather than on null.
		String sectionName = "";

		if(activityName != null){

            // Each branch looks its class up through the factory again and compares simple names
            // case-insensitively, so every key tested up to a match has to resolve to a class.
            if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("newsdetailviewcontroller").getSimpleName())) {
                sectionName = "news";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("eventdetailviewcontroller").getSimpleName())) {
                sectionName = "events";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("poidetailviewcontroller").getSimpleName())) {
                sectionName = "pois";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("locationdetailadvancedviewcontroller").getSimpleName())) {
                sectionName = "locations";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("servicedetailviewcontroller").getSimpleName())) {
                sectionName = "services";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("staffdetailviewcontroller").getSimpleName())) {
                sectionName = "staff";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("productdetailviewcontroller").getSimpleName())) {
                sectionName = "product";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("coursedetailviewcontroller").getSimpleName())) {
                sectionName = "courses";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("productdetailadvancedviewcontroller").getSimpleName())) {
                // The advanced product controller maps to the singular ecommerce_product, which
                // getActivityFromSection also reaches from ecommerce_products.
                sectionName = "ecommerce_product";

            } else if(activityName.equalsIgnoreCase(Factory.of(Controller.class).getControllerClass("videodetailviewcontroller").getSimpleName())) {
                sectionName = "videogallery";

            }
		}

		return sectionName;
	} // getSectionFromActivity

	public static String getActivityFromSection(String sectionName){

		String activityName = "";

		if(sectionName != null){

            // Plural aliases are normalized first, so "products" becomes "product" and ends at
            // productdetailviewcontroller.
            if (sectionName.equalsIgnoreCase("ecommerce_products")) {
                sectionName = "ecommerce_product";

            }

            if (sectionName.equalsIgnoreCase("products")) {
                sectionName = "product";

            }

            // The result is a factory key, not a class name; unknown sections give "".
            if (sectionName.equalsIgnoreCase("news")) {
                activityName = "newsdetailviewcontroller";

            } else if (sectionName.equalsIgnoreCase("events")) {
                activityName = "eventdetailviewcontroller";

            } else if (sectionName.equalsIgnoreCase("pois")) {
                activityName = "poidetailviewcontroller";

            } else if (sectionName.equalsIgnoreCase("locations")) {
                activityName = "locationdetailadvancedviewcontroller";

            } else if (sectionName.equalsIgnoreCase("services")) {
                activityName = "servicedetailviewcontroller";

            } else if (sectionName.equalsIgnoreCase("staff")) {
                activityName = "staffdetailviewcontroller";

            } else if (sectionName.equalsIgnoreCase("product")) {
                activityName = "productdetailviewcontroller";

            } else if (sectionName.equalsIgnoreCase("courses")) {
                activityName = "coursedetailviewcontroller";

            } else if (sectionName.equalsIgnoreCase("ecommerce_product")) {
                activityName = "productdetailadvancedviewcontroller";

            } else if (sectionName.equalsIgnoreCase("videogallery")) {
                activityName = "videodetailviewcontroller";

            }

		}

		return activityName;
	} // getActivityFromSection

	public static String getActivity(String activity){

		if(activity != null){

			// Every section getSectionFromActivity returns has a mapping in
			// getActivityFromSection, so a recognized class name is replaced by its key, while
			// unknown names and null come back as given.
			String section = getSectionFromActivity(activity);
			if(section.equalsIgnoreCase("") == false){
				String newActivityName = getActivityFromSection(section);
				if(newActivityName.equalsIgnoreCase("") == false){
					activity = newActivityName;
				}
			}

		}

		return activity;
	} // getActivity

	/**
	 * Returns its argument unchanged, null included.
	 */
	public static String getSection(String section){

		return section;

	} // getSection

	public static String convertFromLegacyName(String activity){

		// Null, empty and unrecognized names pass through; only the two legacy names are
		// rewritten, matched case-insensitively.
		if(activity != null && activity.equalsIgnoreCase("") == false){

			if(activity.equalsIgnoreCase("loyaltycodeactivity" )){
				activity = "miacodeviewcontroller";

			}else if(activity.equalsIgnoreCase("videodetailactivity")){
				activity = "videodetailviewcontroller";

			}

		}

		return activity;
	} // convertFromLegacyName

	/**
	 * An intent that starts the controller described by the settings row: the class comes from
	 * its android_controller, and every field of the row goes into the extras.
	 */
	public static Intent getController(ConcurrentHashMap<String, String> controller, Context context) throws ClassNotFoundException {
		// A null row gives a null key, and the method throws ClassNotFoundException when the
		// factory resolves nothing for that key.
		String controllerName = controller != null ? controller.get("android_controller") : null;
		Class<?> controllerClass = Factory.of(Controller.class).getControllerClass(controllerName);
		if (controllerClass == null) {
			throw new ClassNotFoundException(controllerName);
		}

		Intent intent = new Intent(context, controllerClass);
		// Every row entry, android_controller included, goes to Utils.copyBundleValue to become an
		// extra on the intent.
		for (Map.Entry<String, String> entry : controller.entrySet()) {
			Utils.copyBundleValue(entry.getKey(), entry.getValue(), intent);
		}
		return intent;
	}
}
