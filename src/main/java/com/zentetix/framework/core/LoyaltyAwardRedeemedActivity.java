package com.zentetix.framework.core;

/**
 * Screen of the "miaawardredeemedcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltyAwardRedeemedActivity extends ComponentContainer {

}
