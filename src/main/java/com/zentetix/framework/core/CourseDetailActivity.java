package com.zentetix.framework.core;

/**
 * Screen of the "coursedetailviewcontroller" controller,
 * a ComponentContainer that shows the components its controller's configuration declares.
 */
public class CourseDetailActivity extends ComponentContainer {

}
