package com.zentetix.framework.core;

/**
 * Screen of the "newsdetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class NewsDetailActivity extends ComponentContainer {

}
