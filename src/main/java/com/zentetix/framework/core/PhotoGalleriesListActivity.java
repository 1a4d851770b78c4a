package com.zentetix.framework.core;

/**
 * Screen of the "photogallerieslistactivity" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class PhotoGalleriesListActivity extends ComponentContainer {

}
