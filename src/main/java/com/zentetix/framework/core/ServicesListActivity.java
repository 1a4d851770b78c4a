package com.zentetix.framework.core;

/**
 * Screen of the "servicesviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class ServicesListActivity extends ComponentContainer {

}
