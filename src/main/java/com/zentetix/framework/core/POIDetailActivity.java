package com.zentetix.framework.core;

/**
 * Screen of the "poidetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class POIDetailActivity extends ComponentContainer {

}
