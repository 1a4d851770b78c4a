package com.zentetix.framework.core;

/**
 * Screen of the "staffdetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class StaffDetailActivity extends ComponentContainer {

}
