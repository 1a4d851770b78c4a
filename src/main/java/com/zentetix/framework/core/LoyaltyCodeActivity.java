package com.zentetix.framework.core;

/**
 * Screen of the "miacodeviewcontroller" and "loyaltycodeactivity" controllers,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltyCodeActivity extends ComponentContainer {

}
