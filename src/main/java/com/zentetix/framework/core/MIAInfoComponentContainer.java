package com.zentetix.framework.core;

/**
 * Screen of the "miainfocomponentcontainer" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class MIAInfoComponentContainer extends ComponentContainer {

}
