package com.zentetix.framework.core;

/**
 * Screen of the "coursesviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class CoursesListActivity extends ComponentContainer {

}
