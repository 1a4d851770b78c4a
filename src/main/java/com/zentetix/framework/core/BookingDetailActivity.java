package com.zentetix.framework.core;

/**
 * Screen of the "bookingdetailviewcontroller" and "bookingdetailadvancedviewcontroller" controllers,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class BookingDetailActivity extends ComponentContainer {

}
