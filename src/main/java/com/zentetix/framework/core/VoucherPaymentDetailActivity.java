package com.zentetix.framework.core;

/**
 * Screen of the "voucherpaymentdetailcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class VoucherPaymentDetailActivity extends ComponentContainer {

}
