package com.zentetix.framework.core;

/**
 * Screen of the "infopointviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class InfoPointsListActivity extends ComponentContainer {

}
