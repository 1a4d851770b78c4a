/*
 * Concrete subclass of the abstract Type that adds no members.
 */
package com.zentetix.framework.provider.types;

public class Component extends Type {
}
