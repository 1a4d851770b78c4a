/*
 * Abstract base type with no fields or methods, extended by Component.
 */
package com.zentetix.framework.provider.types;

public abstract class Type {
}
