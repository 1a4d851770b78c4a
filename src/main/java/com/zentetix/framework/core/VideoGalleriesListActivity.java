package com.zentetix.framework.core;

/**
 * Screen of the "videogallerieslistactivity" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class VideoGalleriesListActivity extends ComponentContainer {

}
