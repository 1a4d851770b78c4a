package com.zentetix.framework.core;

/**
 * Screen of the "vouchersviewpageractivity" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class VouchersViewPagerActivity extends ComponentContainer {

}
