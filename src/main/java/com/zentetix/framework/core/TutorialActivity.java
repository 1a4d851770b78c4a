package com.zentetix.framework.core;

/**
 * Screen of the "tutorialviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class TutorialActivity extends ComponentContainer {

}
