package com.zentetix.framework.core;

/**
 * Part of IAppView: the view component names shared by the legacy screens. The screens of this tree use none.
 */
public interface IViewComponents {
}
