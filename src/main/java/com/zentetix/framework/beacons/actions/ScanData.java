package com.zentetix.framework.beacons.actions;

import com.zentetix.framework.utils.BeaconUtils;

import org.altbeacon.beacon.Beacon;

/**
 * A class to store the information of the beacon.
 *
 */
public class ScanData {

  /**
   * -1 marks a value never read from the beacon; a failed step below leaves it at -1.
   */
  private int rssi = -1;
  private int power = -1;
  private double accuracy = -1;
  private double distance = -1;
  Action.Type actionType = Action.Type.NONE;

  /**
   * Set the rssi of the beacon.
   *
   * @param rssi
   */
  public void setRssi(final int rssi) {
    this.rssi = rssi;
  }

  /**
   * Set the power of the beacon.
   *
   * @param power
   */
  public void setPower(final int power) {
    this.power = power;
  }

  /**
   * Set the accuracy of the beacon.
   *
   * @param accuracy
   */
  public void setAccuracy(final double accuracy) {
    this.accuracy = accuracy;
  }

  /**
   * Set the distance to the beacon.
   *
   * @param distance
   */
  public void setDistance(final double distance) {
    this.distance = distance;
  }

  /**
   * Set the action type to handle the beacon's data.
   *
   * @param t
   */
  public void setActionType(Action.Type t) {
    this.actionType = t;
  }

  /**
   *
   * @return the beacon's rssi.
   */
  public int getRssi() {
    return this.rssi;
  }

  /**
   *
   * @return the beacon's power.
   */
  public int getPower() {
    return this.power;
  }

  /**
   *
   * @return the beacon's accuracy.
   */
  public double getAccuracy() {
    return this.accuracy;
  }

  /**
   *
   * @return the distance of the beacon.
   */
  public double getDistance() {
    return this.distance;
  }

  /**
   *
   * @return the action type of the action.
   */
  public Action.Type getActionType() {
    return actionType;
  }

  /**
   * Create scan data from a beacon.
   *
   * @param beacon
   * @return scan data.
   */
  public static ScanData createFromBeacon(final Beacon beacon) {
    ScanData data = new ScanData();

    if (beacon != null) {
      try {
        // Each step has its own try, so one failure does not stop the later ones, which then use
        // whatever values are already set.
        data.setRssi(beacon.getRssi());
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
        data.setPower(beacon.getTxPower());
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
        // Needs power and rssi already set, so these calls must stay after the two setters above.
        data.setAccuracy(BeaconUtils.calculateAccuracy(data.getPower(), data.getRssi()));
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
        // Distance is filled from calculateAccuracy too, so it always equals accuracy unless one
        // call throws.
        data.setDistance(BeaconUtils.calculateAccuracy(data.getPower(), data.getRssi()));
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
        // Proximity is derived from accuracy, so this must run after the accuracy step.
        data.setActionType(BeaconUtils.calculateProximity(data.getAccuracy()));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return data;
  }
}
