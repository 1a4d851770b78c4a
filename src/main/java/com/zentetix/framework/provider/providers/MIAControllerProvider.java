/*
 * Supplies the framework's Provider base with a fixed table that turns lowercase controller names
 * into the screen classes to open. The table is a static HashMap filled once, when the class
 * initializes, by the put calls in the instance initializer of an anonymous HashMap subclass. The
 * constructor only hands that map to the superclass. Several names lead to the same class, so the
 * table is many-to-one and can't be turned around into a unique class-to-name lookup.
 */
package com.zentetix.framework.provider.providers;

import com.zentetix.framework.core.AccountActivity;
import com.zentetix.framework.core.BiographyActivity;
import com.zentetix.framework.core.BookingDaySelectionActivity;
import com.zentetix.framework.core.BookingDetailActivity;
import com.zentetix.framework.core.BookingHistoryListActivity;
import com.zentetix.framework.core.BookingUserHistoryListActivity;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.CourseDetailActivity;
import com.zentetix.framework.core.CoursesListActivity;
import com.zentetix.framework.core.CreditsActivity;
import com.zentetix.framework.core.EComProductDetailActivity;
import com.zentetix.framework.core.EventDetailActivity;
import com.zentetix.framework.core.EventsViewPagerActivity;
import com.zentetix.framework.core.FavoritesListsTabActivity;
import com.zentetix.framework.core.GiftDetailActivity;
import com.zentetix.framework.core.InfoPointsListActivity;
import com.zentetix.framework.core.LocationDetailActivity;
import com.zentetix.framework.core.LocationsListActivity;
import com.zentetix.framework.core.LocationsPOIsListActivity;
import com.zentetix.framework.core.LoginViewActivityNew;
import com.zentetix.framework.core.LoyaltyAwardRedeemableActivity;
import com.zentetix.framework.core.LoyaltyAwardRedeemedActivity;
import com.zentetix.framework.core.LoyaltyAwardsAchievedActivity;
import com.zentetix.framework.core.LoyaltyAwardsActivity;
import com.zentetix.framework.core.LoyaltyAwardsDetailActivity;
import com.zentetix.framework.core.LoyaltyCodeActivity;
import com.zentetix.framework.core.LoyaltyHomeActivity;
import com.zentetix.framework.core.LoyaltySummaryActivity;
import com.zentetix.framework.core.MIACategoriesCCViewController;
import com.zentetix.framework.core.MIAInfoComponentContainer;
import com.zentetix.framework.core.ZenteTixWebViewActivity;
import com.zentetix.framework.core.NewsDetailActivity;
import com.zentetix.framework.core.POIDetailActivity;
import com.zentetix.framework.core.PasswordRecoverActivity;
import com.zentetix.framework.core.PhotoGalleriesListActivity;
import com.zentetix.framework.core.PhotoGalleryGridActivity;
import com.zentetix.framework.core.ProductDetailActivity;
import com.zentetix.framework.core.QRReaderActivity;
import com.zentetix.framework.core.RegistrationViewActivityNew;
import com.zentetix.framework.core.ServiceDetailActivity;
import com.zentetix.framework.core.ServicesListActivity;
import com.zentetix.framework.core.StaffDetailActivity;
import com.zentetix.framework.core.TutorialActivity;
import com.zentetix.framework.core.VideoDetailActivity;
import com.zentetix.framework.core.VideoGalleriesListActivity;
import com.zentetix.framework.core.VoucherDetailActivity;
import com.zentetix.framework.core.VoucherPaymentDetailActivity;
import com.zentetix.framework.core.VouchersViewPagerActivity;
import com.zentetix.framework.mcommerce.controller.MIACartActivity;
import com.zentetix.framework.provider.Provider;

import java.util.HashMap;

public class MIAControllerProvider extends Provider {

	/**
	 * The inner braces are an instance initializer of an anonymous HashMap subclass, run once when
	 * this static field is assigned. A later put with a key already present would silently replace
	 * the earlier class, so each key must stay unique. Values may repeat.
	 */
	private static HashMap<String, Class<?>> values = new HashMap<String, Class<?>>() {
		{
			// Two spellings, with and without the mia prefix, resolve to the same
			// ComponentContainer class.
			put("componentcontainer", ComponentContainer.class);
			put("miacomponentcontainer", ComponentContainer.class);
			put("mialoyaltyawardsviewcontroller", LoyaltyAwardsActivity.class);
			put("miaawardsachievedviewcontroller", LoyaltyAwardsAchievedActivity.class);
			put("miaawardredeemedcontroller", LoyaltyAwardRedeemedActivity.class);
			put("miaawardredeemablecontroller", LoyaltyAwardRedeemableActivity.class);
			// LoyaltyCodeActivity is reached both from this controller-style name and from the
			// activity-style name loyaltycodeactivity further down.
			put("miacodeviewcontroller", LoyaltyCodeActivity.class);
			put("miaawardsummaryviewcontroller", LoyaltySummaryActivity.class);
			put("miacategoriesccviewcontroller", MIACategoriesCCViewController.class);
			put("miainfocomponentcontainer", MIAInfoComponentContainer.class);
			put("creditsviewcontroller", CreditsActivity.class);
			put("accountsmanagerviewcontroller", AccountActivity.class);
			put("loginviewcontroller", LoginViewActivityNew.class);
			put("registrationviewcontroller", RegistrationViewActivityNew.class);
			put("passwordrecovercontroller", PasswordRecoverActivity.class);
			put("mialoyaltyawarddetailviewcontroller", LoyaltyAwardsDetailActivity.class);
			put("eventdetailviewcontroller", EventDetailActivity.class);
			put("servicedetailviewcontroller", ServiceDetailActivity.class);			
			put("newsdetailviewcontroller", NewsDetailActivity.class);
			put("poidetailviewcontroller", POIDetailActivity.class);
			// The advanced product name maps to EComProductDetailActivity, while the plain one
			// maps to ProductDetailActivity. Booking detail, by contrast, uses one class for both
			// its plain and advanced names.
			put("productdetailadvancedviewcontroller", EComProductDetailActivity.class);
			put("productdetailviewcontroller", ProductDetailActivity.class);
			put("locationdetailadvancedviewcontroller", LocationDetailActivity.class);
			put("staffdetailviewcontroller", StaffDetailActivity.class);
			put("coursedetailviewcontroller", CourseDetailActivity.class);
			put("videodetailviewcontroller", VideoDetailActivity.class);
			put("miagiftdetailviewcontroller", GiftDetailActivity.class);
			put("tutorialviewcontroller", TutorialActivity.class);
			put("bookingslistviewcontroller", BookingHistoryListActivity.class);
			put("bookingdayselectionviewcontroller", BookingDaySelectionActivity.class);
			put("coursesviewcontroller", CoursesListActivity.class);
			put("bookingdetailviewcontroller", BookingDetailActivity.class);
			put("bookingdetailadvancedviewcontroller", BookingDetailActivity.class);
			put("mialoyaltyhomeviewcontroller", LoyaltyHomeActivity.class);
			put("bookinghistorylistviewcontroller", BookingUserHistoryListActivity.class);
			put("voucherdetailviewcontroller", VoucherDetailActivity.class);	
			put("biographyviewcontroller", BiographyActivity.class);		
			put("servicesviewcontroller", ServicesListActivity.class);
			put("locationsviewcontroller", LocationsListActivity.class);
			// homesampleviewcontroller shares LocationsListActivity with locationsviewcontroller,
			// so both names open the same list class.
			put("homesampleviewcontroller", LocationsListActivity.class);
			put("infopointviewcontroller", InfoPointsListActivity.class);
			put("qrreaderviewcontroller", QRReaderActivity.class);
			put("voucherpaymentdetailcontroller", VoucherPaymentDetailActivity.class);
			put("miacartcontroller", MIACartActivity.class);
			// From here on, most keys are the lowercased simple names of their classes
			// (EventsViewPagerActivity becomes eventsviewpageractivity). The exception is
			// favoritessectionslistactivity, an alias for FavoritesListsTabActivity.
			put("eventsviewpageractivity", EventsViewPagerActivity.class);
			put("locationspoislistactivity", LocationsPOIsListActivity.class);
			
			put("photogallerieslistactivity", PhotoGalleriesListActivity.class);
			put("photogallerygridactivity", PhotoGalleryGridActivity.class);
			put("videogallerieslistactivity", VideoGalleriesListActivity.class);	
			
			put("favoritessectionslistactivity", FavoritesListsTabActivity.class);
			put("favoritesliststabactivity", FavoritesListsTabActivity.class);
			
			put("zentetixwebviewactivity", ZenteTixWebViewActivity.class);
			
			put("vouchersviewpageractivity", VouchersViewPagerActivity.class);
			put("loyaltycodeactivity", LoyaltyCodeActivity.class);
			
		}

	};

	/**
	 * Every instance passes the same static map object to Provider.
	 */
	public MIAControllerProvider() {
		super(values);
	}
}
