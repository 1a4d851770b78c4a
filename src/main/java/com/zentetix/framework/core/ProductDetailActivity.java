package com.zentetix.framework.core;

/**
 * Screen of the "productdetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class ProductDetailActivity extends ComponentContainer {

}
