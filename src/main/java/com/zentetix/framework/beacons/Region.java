package com.zentetix.framework.beacons;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.BackgroundAction;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.altbeacon.beacon.Identifier;

import java.util.ArrayList;

/**
 * A monitored iBeacon region (proximity UUID and major) with its beacons and the actions run when
 * the device enters or leaves it.
 */
public class Region {

	private String proximityUUID;
	private int major;
	private String regionIdentifier;
	private ArrayList<Beacon> beacons;
	private ArrayList<Action> actions;

	public Region(String proximityUUID, int major, String regionIdentifier, ArrayList<Beacon> beacons, ArrayList<Action> actions) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.regionIdentifier = regionIdentifier;
		this.beacons = beacons;
		this.actions = actions;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public int getMajor() {
		return major;
	}

	public String getRegionIdentifier() {
		return regionIdentifier;
	}

	public ArrayList<Beacon> getBeacons() {
		return beacons;
	}

	public ArrayList<Action> getActions() {
		return actions;
	}

	/**
	 * The beacon of this region with the given identifiers (the UUID compared case-insensitively),
	 * or null when the sighted beacon is not configured.
	 */
	public Beacon getBeacon(String proximityUUID, int major, int minor) {
		for (Beacon beacon : beacons) {
			// The settings and the scanner may write the UUID in different case, so only the UUID
			// ignores case; major and minor must match exactly.
			if (beacon.getProximityUUID().equalsIgnoreCase(proximityUUID) &&
					beacon.getMajor() == major &&
					beacon.getMinor() == minor) {
				return beacon;
			}
		}

		return null;
	}

	/**
	 * The region as the AltBeacon scanner monitors and ranges it: unique id, UUID and major, any
	 * minor.
	 */
	public org.altbeacon.beacon.Region toScanRegion() {
		// The null third identifier matches any minor. The unique id is the regionIdentifier that
		// Space.getRegion uses to find this region again.
		return new org.altbeacon.beacon.Region(regionIdentifier,
				Identifier.parse(proximityUUID),
				Identifier.fromInt(major),
				null);
	}

	/**
	 * Reads one record of the beacons settings: proximityUUID, major, regionIdentifier, beacons
	 * (records read by Beacon.createFromMap) and backgroundActions, whose regionEntering and
	 * regionLeaving lists give the region actions in that order. As in Beacon, missing strings
	 * become empty strings and missing numbers 0.
	 */
	public static Region createFromMap(LinkedTreeMap<String, Object> obj) {

		String proximityUUID = (obj.get("proximityUUID") != null) ? obj.get("proximityUUID").toString() : "";
		// Gson gives JSON numbers as doubles, so they are parsed through Float as in Beacon.
		int major = (int) Float.parseFloat((obj.get("major") != null) ? obj.get("major").toString() : "0");
		String regionIdentifier = (obj.get("regionIdentifier") != null) ? obj.get("regionIdentifier").toString() : "";

		Logger.onChannel(Channel.DEBUG, "BCN [I] Region " +
				"{proximityUUID:" + proximityUUID + ", " +
				"major:" + major + ", " +
				"regionIdentifier:" + regionIdentifier + "}");

		ArrayList<Beacon> beacons = new ArrayList<>();
		// A missing beacons entry gives a region with no beacons. A value that is not a list makes
		// this cast throw.
		ArrayList<LinkedTreeMap<String, Object>> listOfBeacons = (ArrayList<LinkedTreeMap<String, Object>>) obj.get("beacons");

		if (listOfBeacons != null) {
			for (LinkedTreeMap<String, Object> beacon : listOfBeacons) {
				beacons.add(Beacon.createFromMap(beacon));
			}
		}

		// Entering actions are listed before leaving actions, and each keeps its settings order.
		ArrayList<Action> actions = new ArrayList<>();
		LinkedTreeMap<String, Object> backgroundActions = (LinkedTreeMap<String, Object>) obj.get("backgroundActions");

		if (backgroundActions != null) {

			ArrayList<LinkedTreeMap<String, Object>> entering =
					(ArrayList<LinkedTreeMap<String, Object>>) backgroundActions.get("regionEntering");

			if (entering != null) {
				for (LinkedTreeMap<String, Object> action : entering) {
					actions.add(BackgroundAction.createFromMap(Action.Type.REGION_ENTERING, action));
				}
			}

			ArrayList<LinkedTreeMap<String, Object>> leaving =
					(ArrayList<LinkedTreeMap<String, Object>>) backgroundActions.get("regionLeaving");

			if (leaving != null) {
				for (LinkedTreeMap<String, Object> action : leaving) {
					actions.add(BackgroundAction.createFromMap(Action.Type.REGION_LEAVING, action));
				}
			}
		}

		return new Region(proximityUUID, major, regionIdentifier, beacons, actions);
	}

}
