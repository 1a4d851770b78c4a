package com.zentetix.framework.core;

/**
 * Locations map screen, named by NavigationFactory among the location screens,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LocationsOnMapActivity extends ComponentContainer {

}
