package com.zentetix.framework.core;

/**
 * Screen of the "bookingdayselectionviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class BookingDaySelectionActivity extends ComponentContainer {

}
