/*
 * Turns beacon signal readings into a distance estimate and a proximity bucket, and logs beacon
 * and region action events as JSON on the debug channel. printActionExecution routes an event to
 * the beacon logger when it has an action, beacon and scan data, and otherwise to the region
 * logger when it has an action and a region.
 */
package com.zentetix.framework.utils;

import com.zentetix.framework.beacons.Beacon;
import com.zentetix.framework.beacons.Event;
import com.zentetix.framework.beacons.Region;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.ScanData;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONObject;

public class BeaconUtils {

    public static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        // Distance follows from how far rssi is from txPower: at txPower -59 and rssi -59 the
        // ratio is 1.0 and the curve gives 0.89976 + 0.111 ≈ 1.01, which calculateProximity puts
        // in NEAR; at rssi -30 the ratio is about 0.508 and the first branch gives about 0.00115.
        // Because this is double division, a txPower of 0 yields an infinite ratio rather than an
        // exception.
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    /**
     * Distances above 70 fall through to NONE; the -1 "unknown" value and other non-positive
     * values count as IMMEDIATE.
     */
    public static Action.Type calculateProximity(double distance) {
        // The 0.5 bound belongs to IMMEDIATE, and both 20.0 and 70.0 belong to FAR; a NaN distance
        // fails every test and gives NONE.
        if (distance <= 0.5) {
            return Action.Type.IMMEDIATE;
        } else if (distance > 0.5 && distance < 20.0) {
            return Action.Type.NEAR;
        } else if (distance >= 20.0 && distance <= 70.0) {
            return Action.Type.FAR;
        } else {
            return Action.Type.NONE;
        }
    }

    public static void printActionExecution(Event event) {
        if (event != null) {

            // The beacon form wins when both fit; an event with no action logs nothing.
            if (event.getAction() != null && event.getBeacon() != null && event.getScanData() != null) {
                printBeaconActionExecution(event.getAction(), event.getBeacon(), event.getScanData());

            } else if (event.getAction() != null && event.getRegion() != null) {
                printRegionActionExecution(event.getAction(), event.getRegion());

            }

        }

    }

    public static void printBeaconActionExecution(Action action, Beacon beacon, ScanData scanData) {
        JSONObject eventStatus = new JSONObject();

        try {
            // Only the parts that are present are added, so a null beacon or null scan data still
            // produces a log line, with fewer fields.
            if (beacon != null) {
                eventStatus.put("uuid", beacon.getProximityUUID());
                eventStatus.put("major", beacon.getMajor());
                eventStatus.put("minor", beacon.getMinor());
                eventStatus.put("fancy_name", beacon.getFancyName());
            }

            if (scanData != null) {
                eventStatus.put("accuracy", scanData.getAccuracy());
                eventStatus.put("action_type", scanData.getActionType());
                eventStatus.put("distance", scanData.getDistance());
                eventStatus.put("power", scanData.getPower());
                eventStatus.put("rssi", scanData.getRssi());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // action must not be null here, since its type is read for the message.
        Logger.onChannel(Channel.DEBUG, "BCN didRangeBeacon() [" + action.getActionType().toString() + "] : " + eventStatus.toString());

    }

    public static void printRegionActionExecution(Action action, Region region) {
        JSONObject eventStatus = new JSONObject();

        try {
            if (region != null) {
                eventStatus.put("uuid", region.getProximityUUID());
                eventStatus.put("major", region.getMajor());
                eventStatus.put("region_identifier", region.getRegionIdentifier());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.onChannel(Channel.DEBUG, "BCN didMonitorRegion() [" + action.getActionType().toString() + "] : " + eventStatus.toString());

    }
}
