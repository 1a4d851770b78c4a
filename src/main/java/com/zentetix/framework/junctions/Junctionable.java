/*
 * Contract for objects that expose signals and receptors by name or id, fire a named signal with
 * an argument, and report whether junctions are disabled.
 */
package com.zentetix.framework.junctions;

public interface Junctionable
{
	Signal.Runtime getSignalExplByName(String name);

	Receptor.Runtime getReceptorExplByName(String name);

	void makeJunctionable(Object object);

	void makeJunctionableAtRuntime(Object object);

	void fireSignal(String name, Object arg);

	Signal.Runtime getSignalExplById(String id);

	Receptor.Runtime getReceptorExplById(String id);

	boolean shouldDisableJunctions();
}
