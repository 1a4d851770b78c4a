/*
 * Container annotation holding several Receptor annotations, retained at runtime.
 */
package com.zentetix.framework.junctions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Receptors
{
	Receptor[] value();
}
