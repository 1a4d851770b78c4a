package com.zentetix.framework.core;

/**
 * Screen of the "miaawardredeemablecontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltyAwardRedeemableActivity extends ComponentContainer {

}
