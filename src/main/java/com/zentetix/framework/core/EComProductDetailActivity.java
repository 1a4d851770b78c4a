package com.zentetix.framework.core;

/**
 * Screen of the "productdetailadvancedviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class EComProductDetailActivity extends ComponentContainer {

}
