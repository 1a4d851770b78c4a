package com.zentetix.framework.core;

/**
 * Screen of the "mialoyaltyawarddetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltyAwardsDetailActivity extends ComponentContainer {

}
