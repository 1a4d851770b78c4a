package com.zentetix.framework.core;

/**
 * Screen of the "miaawardsummaryviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class LoyaltySummaryActivity extends ComponentContainer {

}
