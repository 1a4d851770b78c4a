package com.zentetix.framework.core;

/**
 * Screen of the "servicedetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class ServiceDetailActivity extends ComponentContainer {

}
