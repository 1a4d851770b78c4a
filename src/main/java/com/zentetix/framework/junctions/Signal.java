/*
 * Runtime-retained annotation with string values. Its Runtime class holds an id, a name and the
 * receptors linked to it.
 */
package com.zentetix.framework.junctions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

@Retention(RetentionPolicy.RUNTIME)
public @interface Signal
{
	String[] value();

	class Runtime
	{
		private String id;
		private String name;

		/**
		 * Starts empty. addReceptorExpl appends in call order, and getReceptorsRuntime returns
		 * this live list rather than a copy.
		 */
		private ArrayList<Receptor.Runtime> receptorsRuntime;

		public Runtime(String idSource, String nameSource)
		{
			id = idSource;
			name = nameSource;
			receptorsRuntime = new ArrayList<>();
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public void addReceptorExpl(Receptor.Runtime receptorRuntime)
		{
			receptorsRuntime.add(receptorRuntime);
		}

		public ArrayList<Receptor.Runtime> getReceptorsRuntime()
		{
			return receptorsRuntime;
		}
	}
}
