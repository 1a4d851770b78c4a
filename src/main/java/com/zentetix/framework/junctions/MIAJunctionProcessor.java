/*
 * Signals are wired to receptors between components according to a JSON array of junction objects.
 * Each object names a sender and a receiver by uid, and a signal and a receptor by id.
 * linkJunction finds both components, looks up the signal on the sender and the receptor on the
 * receiver, and adds the receptor to the signal's list.
 */
package com.zentetix.framework.junctions;

import com.zentetix.framework.components.MIABaseComponent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIAJunctionProcessor
{
	public void linkJunctions(JSONArray junctions, ArrayList<MIABaseComponent> availableComponents)
	{
		// Null or empty inputs do nothing.
		if (junctions == null || availableComponents == null || junctions.length() == 0 || availableComponents.size() == 0) { return; }

		for (int i = 0; i < junctions.length(); i++)
		{
			linkJunction(junctions.optJSONObject(i), availableComponents);
		}
	}

	private void linkJunction(JSONObject junction, ArrayList<MIABaseComponent> availableComponents)
	{
		// An entry missing any of the four keys is skipped without notice.
		if (junction == null || !(junction.has("sender") && junction.has("signal") && junction.has("receiver") && junction.has("receptor"))) { return; }

		MIABaseComponent sender = null, receiver = null;

		// Uids match case-insensitively and the loop does not break, so when several components
		// share a uid the last one wins; one component may serve as both sender and receiver.
		for (MIABaseComponent component : availableComponents)
		{
			if (component != null && component.onUidRequested().equalsIgnoreCase(junction.optString("sender")))
			{
				sender = component;
			}

			if (component != null && component.onUidRequested().equalsIgnoreCase(junction.optString("receiver")))
			{
				receiver = component;
			}
		}

		if (sender == null || receiver == null) { return; }

		Signal.Runtime signal = sender.getSignalExplById(junction.optString("signal"));
		Receptor.Runtime receptor = receiver.getReceptorExplById(junction.optString("receptor"));

		if (signal == null || receptor == null) { return; }

		// Processing the same junction twice adds the receptor twice, because the list has no
		// duplicate check.
		signal.addReceptorExpl(receptor);
	}
}
