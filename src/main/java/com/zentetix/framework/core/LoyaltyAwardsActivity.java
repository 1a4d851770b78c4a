package com.zentetix.framework.core;

/**
 * Screen of the "mialoyaltyawardsviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltyAwardsActivity extends ComponentContainer {

}
