/*
 * Event carries one beacon action along with the scan data, beacon and region it concerns, and its
 * fluent methods build it up and hand it to a Scheduler. A typical chain is
 * Event.schedule(action).with(scanData).of(beacon).in(region).to(scheduler). Any part not set
 * stays null.
 */
package com.zentetix.framework.beacons;

import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.ScanData;

public class Event {

	private Action action = null;
	private ScanData scanData = null;
	private Beacon beacon = null;
    private Region region = null;

	public void setAction(Action action) {
		this.action = action;
	}
	public void setScanData(ScanData scanData) {
		this.scanData = scanData;
	}
	public void setBeacon(Beacon beacon) {
		this.beacon = beacon;
	}
	public void setRegion(Region region) {
		this.region = region;
	}

	public Action getAction() {
		return action;
	}
	public ScanData getScanData() {
		return scanData;
	}
	public Beacon getBeacon() {
		return beacon;
	}
    public Region getRegion() {
        return region;
    }

	/**
	 * Starts every chain; the event holds only the action until the other methods add data.
	 */
	public static Event schedule(Action action) {
		Event event = new Event();
		event.setAction(action);
		return event;
	}

	public Event with(ScanData scanData) {
		setScanData(scanData);

		return this;
	}

	public Event of(Beacon beacon) {
		setBeacon(beacon);

		return this;
	}

    public Event in(Region region) {
        setRegion(region);

        return this;
    }

	/**
	 * Ends the chain by handing the event to the scheduler, and returns nothing, so it must come
	 * last.
	 */
	public void to(Scheduler scheduler) {
		scheduler.schedule(this);
	}

}
