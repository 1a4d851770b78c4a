/*
 * Runtime-retained annotation carrying string values. Its Runtime class pairs an id and a name
 * with an Impl callback that receives the sender object.
 */
package com.zentetix.framework.junctions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Receptor
{
	String[] value();

	class Runtime
	{
		private String id;
		private String name;
		private Impl impl;

		public Runtime(String idSource, String nameSource, Impl implSource)
		{
			id = idSource;
			name = nameSource;
			impl = implSource;
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public Impl getImpl()
		{
			return impl;
		}

		public interface Impl
		{
			void call(Object sender);
		}

	}
}
