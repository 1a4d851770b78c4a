package com.zentetix.framework.core;

/**
 * Screen of the "eventdetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class EventDetailActivity extends ComponentContainer {

}
