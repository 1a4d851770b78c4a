package com.zentetix.framework.core;

/**
 * Screen of the "locationsviewcontroller" and "homesampleviewcontroller" controllers,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LocationsListActivity extends ComponentContainer {

}
