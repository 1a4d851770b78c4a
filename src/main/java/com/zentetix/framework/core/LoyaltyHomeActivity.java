package com.zentetix.framework.core;

/**
 * Screen of the "mialoyaltyhomeviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltyHomeActivity extends ComponentContainer {

}
