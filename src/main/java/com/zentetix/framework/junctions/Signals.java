/*
 * Container annotation holding several Signal annotations, retained at runtime.
 */
package com.zentetix.framework.junctions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Signals
{
	Signal[] value();
}
