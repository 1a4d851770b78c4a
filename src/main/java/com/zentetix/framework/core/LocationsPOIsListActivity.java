package com.zentetix.framework.core;

/**
 * Screen of the "locationspoislistactivity" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LocationsPOIsListActivity extends ComponentContainer {

}
