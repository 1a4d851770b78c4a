package com.zentetix.framework.beacons;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.ScanData;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The configured beacon regions under one AltBeacon scanner: regions are monitored, a region the
 * device is inside is ranged, crossings go through the Transition and sightings of configured
 * beacons schedule the proximity actions of the band they are in.
 */
public class Space {

    /**
     * AltBeacon layout for iBeacon: matcher bytes 0215 at 2-3, identifiers at 4-19, 20-21 and
     * 22-23 (UUID, major, minor), and power at byte 24. getId1 to getId3 follow this order.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private Context context;
    private ArrayList<Region> regions;
    private Transition transition;
    private Scheduler scheduler;
    private Compass compass;
    private BeaconManager beaconManager;

    private MonitorNotifier monitorNotifier = new MonitorNotifier() {
        @Override
        public void didEnterRegion(org.altbeacon.beacon.Region scanRegion) {
            onInside(scanRegion);
        }

        @Override
        public void didExitRegion(org.altbeacon.beacon.Region scanRegion) {
            onOutside(scanRegion);
        }

        @Override
        public void didDetermineStateForRegion(int state, org.altbeacon.beacon.Region scanRegion) {
            // Also reached for regions carried over as active from an earlier scanner, so one
            // left meanwhile gets its leaving actions.
            if (state == MonitorNotifier.INSIDE) {
                onInside(scanRegion);
            } else {
                onOutside(scanRegion);
            }
        }
    };

    private RangeNotifier rangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> sightings, org.altbeacon.beacon.Region scanRegion) {
            Region region = getRegion(scanRegion);

            if (region == null) {
                return;
            }

            for (org.altbeacon.beacon.Beacon sighting : sightings) {
                Beacon beacon = region.getBeacon(sighting.getId1().toString(), sighting.getId2().toInt(), sighting.getId3().toInt());

                if (beacon != null) {
                    ScanData scanData = ScanData.createFromBeacon(sighting);

                    for (Action action : beacon.getActions()) {
                        // Only the actions of the band that this sighting's scan data reports are
                        // scheduled.
                        if (action.getActionType() == scanData.getActionType()) {
                            // This runs once per sighting in every ranging callback; limiting
                            // repeats is left to the execution policies.
                            Event.schedule(action).with(scanData).of(beacon).in(region).to(scheduler);
                        }
                    }
                }
            }
        }
    };

    private Space(Context context, ArrayList<Region> regions, ArrayList<String> activeRegions) {
        this.context = context;
        this.regions = regions;
        this.transition = new Transition(this);
        // The caller's list itself becomes the active set, so enter and leave change it in place.
        this.transition.setActiveRegions(activeRegions);
        this.scheduler = new Scheduler(context);
        this.compass = new Compass(context);
    }

    /**
     * Builds the space from the beacons settings (one gson map per region, read by
     * Region.createFromMap) and starts scanning. activeRegions names the regions the device was
     * inside under the previous scanner.
     */
    public static Space createFromMap(Context context, Object[] settings, ArrayList<String> activeRegions) {
        ArrayList<Region> regions = new ArrayList<>();

        for (Object setting : settings) {
            regions.add(Region.createFromMap((LinkedTreeMap<String, Object>) setting));
        }

        Logger.onChannel(Channel.DEBUG, "BCN [I] Space {regions:" + regions.size() + ", activeRegions:" + activeRegions + "}");

        Space space = new Space(context, regions, activeRegions);
        space.start();

        return space;
    }

    private void start() {
        compass.start();

        beaconManager = BeaconManager.getInstanceForApplication(context);

        // The manager is one per application, so the iBeacon layout is added only once.
        boolean hasLayout = false;
        // The whole list is checked so that a layout added by an earlier space is not added twice.
        for (BeaconParser beaconParser : beaconManager.getBeaconParsers()) {
            if (IBEACON_LAYOUT.equals(beaconParser.getLayout())) {
                hasLayout = true;
            }
        }
        if (!hasLayout) {
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        }

        // The notifiers are added before monitoring starts so that the first state callbacks are
        // not missed.
        beaconManager.addMonitorNotifier(monitorNotifier);
        beaconManager.addRangeNotifier(rangeNotifier);

        for (Region region : regions) {
            beaconManager.startMonitoring(region.toScanRegion());

            // A region the device was already inside is ranged straight away.
            if (transition.getActiveRegions().contains(region.getRegionIdentifier())) {
                beaconManager.startRangingBeacons(region.toScanRegion());
            }
        }
    }

    /**
     * Stops ranging and the compass; the active regions stay readable for the next space. The
     * regions stay monitored: the scanner forgets the state of a region it stops monitoring and
     * would report it as outside to the next space, which would then run the leaving and, on the
     * next sighting, the entering actions of a region the device never left.
     */
    public void destroy() {
        compass.stop();

        for (Region region : regions) {
            beaconManager.stopRangingBeacons(region.toScanRegion());
        }

        // Once removed, this space's notifiers no longer react, so only the next space handles
        // callbacks.
        beaconManager.removeMonitorNotifier(monitorNotifier);
        beaconManager.removeRangeNotifier(rangeNotifier);
    }

    private void onInside(org.altbeacon.beacon.Region scanRegion) {
        Region region = getRegion(scanRegion);

        if (region != null) {
            transition.enter(region);
            // The region becomes active before ranging starts, so proximity events come after the
            // entering events.
            beaconManager.startRangingBeacons(scanRegion);
        }
    }

    private void onOutside(org.altbeacon.beacon.Region scanRegion) {
        Region region = getRegion(scanRegion);

        if (region != null) {
            // Ranging stops before the leaving actions are scheduled, so no proximity events
            // follow the leaving events.
            beaconManager.stopRangingBeacons(scanRegion);
            transition.leave(region);
        }
    }

    /**
     * The configured region a scanner region stands for, found by its unique id.
     */
    private Region getRegion(org.altbeacon.beacon.Region scanRegion) {
        for (Region region : regions) {
            // Region identifiers must be unique; with duplicates, only the first region is ever
            // found.
            if (region.getRegionIdentifier().equals(scanRegion.getUniqueId())) {
                return region;
            }
        }

        return null;
    }

    public ArrayList<String> getActiveRegions() {
        return transition.getActiveRegions();
    }

    public Compass getCompass() {
        return compass;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

}
