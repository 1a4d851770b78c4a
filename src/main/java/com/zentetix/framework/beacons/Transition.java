package com.zentetix.framework.beacons;

import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;

/**
 * Keeps which regions of a space the device is inside (by region identifier) and schedules a
 * region's entering or leaving actions when that changes.
 */
public class Transition {

    private Space space;
    /**
     * This list is replaced by setActiveRegions in Space, and is then shared with the list the
     * space was built with.
     */
    private ArrayList<String> activeRegions = new ArrayList<>();

    public Transition(Space space) {
        this.space = space;
    }

    public ArrayList<String> getActiveRegions() {
        return activeRegions;
    }

    public void setActiveRegions(ArrayList<String> activeRegions) {
        this.activeRegions = activeRegions;
    }

    /**
     * Entering a region that is already active does nothing, so a restarted scanner that sees
     * the region again does not repeat its entering actions.
     */
    public void enter(Region region) {
        if (!activeRegions.contains(region.getRegionIdentifier())) {
            // The region is marked active before its actions are scheduled, so a repeated callback
            // during scheduling does not enter it twice.
            activeRegions.add(region.getRegionIdentifier());

            Logger.onChannel(Channel.DEBUG, "BCN [T] entering " + region.getRegionIdentifier() + " active:" + activeRegions);

            scheduleActions(region, Action.Type.REGION_ENTERING);
        }
    }

    /**
     * Leaving a region that is not active does nothing.
     */
    public void leave(Region region) {
        // remove returns false when the region is absent, so leaving twice schedules its leaving
        // actions only once.
        if (activeRegions.remove(region.getRegionIdentifier())) {
            Logger.onChannel(Channel.DEBUG, "BCN [T] leaving " + region.getRegionIdentifier() + " active:" + activeRegions);

            scheduleActions(region, Action.Type.REGION_LEAVING);
        }
    }

    private void scheduleActions(Region region, Action.Type type) {
        for (Action action : region.getActions()) {
            if (action.getActionType() == type) {
                // This only queues the events; the scheduler runs them later on the main thread.
                Event.schedule(action).in(region).to(space.getScheduler());
            }
        }
    }

}
