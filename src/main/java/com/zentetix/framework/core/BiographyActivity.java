package com.zentetix.framework.core;

/**
 * Screen of the "biographyviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class BiographyActivity extends ComponentContainer {

}
