package com.zentetix.framework.core;

/**
 * Screen of the "voucherdetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class VoucherDetailActivity extends ComponentContainer {

}
