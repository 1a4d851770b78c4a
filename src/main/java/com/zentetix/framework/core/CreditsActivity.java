package com.zentetix.framework.core;

/**
 * Screen of the "creditsviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class CreditsActivity extends ComponentContainer {

}
