package com.zentetix.framework.core;

/**
 * Screen of the "miaawardsachievedviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltyAwardsAchievedActivity extends ComponentContainer {

}
