package com.zentetix.framework.core;

/**
 * Constants in an interface are implicitly public static final, so every implementing class sees
 * these endpoint names unqualified.
 */
public interface IApis{
	
	/**
	 * Plain HTTP, unlike the auth endpoints below which use HTTPS; the trailing "?" means callers
	 * append query parameters directly.
	 */
	String FORM_API = "http://api.appservice.example/getform.php?";
	
//----------------------------------------------------------------------------------------------------------------------------------------------	
	//----------------
	//DESCRIPTION::	Names of the REST services defined in the framework, appended to the base API URL.
	// eg. GET_SETTINGS,GET_CATEGORIES etc
	//---------------
	String GET_SETTINGS = "getsettings";
	/**
	 * These service names carry no base URL or "?" of their own, so the caller must join them to a
	 * base such as BASEURL.
	 */
	String GET_CATEGORIES = "getcategories";
	String GET_PRODUCTS = "getproducts";
	String GET_ECOM_PRODUCTS = "getproductsext";
	String GET_NEWS = "getnews";
	String GET_POI = "getpoi";
	String GET_VIDEOS = "getvideos";
	String GET_VIDEO_GALLERIES = "getvideogalleries";
	String GET_EVENTS = "getevents";
	String GET_PHOTO_GALLERIES = "getgalleries";
	String GET_BIOGRAPHY = "getbiography";
	String GET_SERVICES = "getservices";
	String GET_COURSES = "getcourses";
	String GET_USER_BOOKINGS = "getuserbookings";
	String GET_VOUCHERS = "getuservouchers";
	String GET_STAFFS = "getstaff";
	String GET_INFO_POINTS = "getinfopoint";
	String GET_LOCATIONS = "getlocations";
	String GET_BOOKED_USERS = "getusersbyinstance";
	/**
	 * The value differs from the constant name; keep the string in sync with the server, not with
	 * the name.
	 */
	String GET_PLANNER = "getplanner";
	
//----------------------------------------------------------------------------------------------------------------------------------------------	
	
	
	//----------------
	//DESCRIPTION:: This value is appended to the end point API to point to the booking provider.
	//---------------
	String GET_BOOKING_PROVIDER = "bookingprovider.php?";
	
//----------------------------------------------------------------------------------------------------------------------------------------------	
	//----------------
	//DESCRIPTION::	Registration endpoint
	//---------------
	String REG_API = "https://api.appservice.example/auth/doregister.php?";
	
//----------------------------------------------------------------------------------------------------------------------------------------------	
	//----------------
	//DESCRIPTION:: Login endpoint
	//---------------
	String URL_LOGIN = "https://api.appservice.example/auth/dologin.php?";
	
//----------------------------------------------------------------------------------------------------------------------------------------------	
	//authenticate on Inforyou
	String INFORYOU_AUTH_URL = "authin4u";
	//login on Inforyou
	String INFORYOU_LOGIN_URL = "https://api.appservice.example/auth/doin4ulogin.php?";
	//logout from Inforyou 
	String INFORYOU_LOGOUT_URL = "https://api.appservice.example/auth/doin4ulogout.php?";
	
//----------------------------------------------------------------------------------------------------------------------------------------------	
	//----------------
	//DESCRIPTION:: The app send a username to verify if its already used/available 
	//---------------	
	String URL_USER_EXISTS = "https://api.appservice.example/auth/userexists.php?";
	
//----------------------------------------------------------------------------------------------------------------------------------------------	
	//----------------
	//DESCRIPTION:: Facebook login endpoint
	//---------------	
	String URL_FB_LOGIN = "https://api.appservice.example/auth/dofblogin.php?";
	
	 
//-------------------------------------
	String PAGER_URL = 	IPConstants.getKeySafely("base_cdn") +
			 			IPConstants.getKeySafely(IAsyncTask.APP_UNIQUEID) +
			 			"/640x480/";
	
	/**
	 * Built once when the interface is first initialised, so later changes to the "base_cdn" or
	 * APP_UNIQUEID keys are not reflected here. The "/155x0/" segment is appended verbatim after
	 * the two key values with no separator added.
	 */
	String GRID_URL = 	IPConstants.getKeySafely("base_cdn") +
						IPConstants.getKeySafely(IAsyncTask.APP_UNIQUEID) +
						"/155x0/";
//------------------------------------	
		
}
