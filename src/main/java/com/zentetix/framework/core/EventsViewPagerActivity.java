package com.zentetix.framework.core;

/**
 * Screen of the "eventsviewpageractivity" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class EventsViewPagerActivity extends ComponentContainer {

}
