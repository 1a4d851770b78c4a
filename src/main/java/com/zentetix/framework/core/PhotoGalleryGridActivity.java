package com.zentetix.framework.core;

/**
 * Screen of the "photogallerygridactivity" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class PhotoGalleryGridActivity extends ComponentContainer {

}
