package com.zentetix.framework.core;

/**
 * Screen of the "miagiftdetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class GiftDetailActivity extends ComponentContainer {

}
