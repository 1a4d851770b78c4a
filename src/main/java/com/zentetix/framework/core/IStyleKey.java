package com.zentetix.framework.core;

/**
 * Part of IAppView: the style keys shared by the legacy screens. The screens of this tree use none.
 */
public interface IStyleKey {
}
