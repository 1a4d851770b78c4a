/*
 * Beacon holds one beacon's identity (proximity UUID, major, minor), its transmit power, a display
 * name and the actions tied to it. createFromMap builds one from a Gson-parsed map, fills missing
 * fields with defaults and turns the "immediate", "near" and "far" lists under "proximityActions"
 * into ProximityAction objects tagged with the matching Action.Type.
 */
package com.zentetix.framework.beacons;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.ProximityAction;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;

public class Beacon {

	private String proximityUUID;
	private int major;
	private int minor;
	private int txpower;
	private String fancyName;
	/**
	 * Null when the beacon was built from a null map or by the constructor with null; otherwise a
	 * list that may be empty.
	 */
	private ArrayList<Action> actions;

    /**
     * The actions list is stored as the given reference, so the caller and the beacon share it.
     */
    public Beacon(String proximityUUID, int major, int minor, int txpower, String fancyName, ArrayList<Action> actions) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.txpower = txpower;
        this.fancyName = fancyName;
        this.actions = actions;
    }

    public String getProximityUUID() {
		return proximityUUID;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getTxpower() {
		return txpower;
	}

	public String getFancyName() {
		return fancyName;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show up in this beacon.
	 */
	public ArrayList<Action> getActions() {
		return actions;
	}

    public void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setTxpower(int txpower) {
        this.txpower = txpower;
    }

    public void setFancyName(String fancyName) {
        this.fancyName = fancyName;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

	/**
	 * Gson delivers numbers in untyped maps as Double, which is why the numeric fields are parsed
	 * from their text through Float.
	 */
	public static Beacon createFromMap(LinkedTreeMap<String, Object> obj) {

		Beacon beacon = new Beacon(null, 0, 0, 0, null, null);

		// A null map yields a beacon with null strings, zero numbers and null actions, not an
		// exception.
		if ( obj != null ) {

			beacon.setProximityUUID((obj.get("proximityUUID") != null) ? obj.get("proximityUUID").toString() : "");
			// A major of 12 arrives as the Double 12.0, its text "12.0" parses to 12.0f, and the
			// cast gives 12; a missing key gives 0, and a fraction is truncated.
			beacon.setMajor((int) Float.parseFloat((obj.get("major") != null) ? obj.get("major").toString() : "0"));
			beacon.setMinor((int) Float.parseFloat((obj.get("minor") != null) ? obj.get("minor").toString() : "0"));
			beacon.setTxpower((int) Float.parseFloat((obj.get("txpower") != null) ? obj.get("txpower").toString() : "0"));
			beacon.setFancyName((obj.get("fancyName") != null) ? obj.get("fancyName").toString() : "");

			Logger.onChannel(Channel.DEBUG, "BCN [I]     Beacon " +
							"{proximityUUID:" + beacon.getProximityUUID() + ", " +
							"major:" + beacon.getMajor() + ", " +
							"minor:" + beacon.getMinor() + ", " +
							"txPower:" + beacon.getTxpower() + ", " +
							"fancyName:" + beacon.getFancyName() + "}");

			ArrayList<Action> actions = new ArrayList<>();
			// The cast assumes "proximityActions" is a JSON object; any other JSON type throws
			// ClassCastException here.
			LinkedTreeMap<String, Object> proximityActions = (LinkedTreeMap<String, Object>)obj.get("proximityActions");

			if ( proximityActions != null ) {

				ArrayList<LinkedTreeMap<String, Object>> immediate =
						(ArrayList<LinkedTreeMap<String, Object>>)proximityActions.get("immediate");

				// Actions are appended in the fixed order immediate, near, far, keeping each
				// list's own order.
				if ( immediate != null && immediate.size() > 0 ) {
					for ( LinkedTreeMap<String, Object> listOfImmediate : immediate ) {
						actions.add(ProximityAction.createFromMap(Action.Type.IMMEDIATE, listOfImmediate));
					}
				}

				ArrayList<LinkedTreeMap<String, Object>> near =
						(ArrayList<LinkedTreeMap<String, Object>>)proximityActions.get("near");

				if ( near != null && near.size() > 0 ) {
					for ( LinkedTreeMap<String, Object> listOfNear : near ) {
						actions.add(ProximityAction.createFromMap(Action.Type.NEAR, listOfNear));
					}
				}

				ArrayList<LinkedTreeMap<String, Object>> far =
						(ArrayList<LinkedTreeMap<String, Object>>)proximityActions.get("far");

				if ( far != null && far.size() > 0 ) {
					for (LinkedTreeMap<String, Object> listOfFar : far) {
						actions.add(ProximityAction.createFromMap(Action.Type.FAR, listOfFar));
					}
				}
			}

			// Set even when no actions were found, so a parsed beacon has an empty list, never
			// null.
			beacon.setActions(actions);
		}

		return beacon;
	}

}
