package com.zentetix.framework.core;

/**
 * Screen of the "miacategoriesccviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class MIACategoriesCCViewController extends ComponentContainer {

}
