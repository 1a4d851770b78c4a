package com.zentetix.framework.core;

/**
 * Screen of the "qrreaderviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class QRReaderActivity extends ComponentContainer {

}
