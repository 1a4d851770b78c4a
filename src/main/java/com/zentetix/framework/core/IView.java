package com.zentetix.framework.core;

/**
 * Part of IAppView: the view constants shared by the legacy screens. The screens of this tree use none.
 */
public interface IView {
}
