package com.zentetix.framework.core;

/**
 * Screen of the "locationdetailadvancedviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LocationDetailActivity extends ComponentContainer {

}
