/*
 * Stand-in for the device's Bluetooth radio: the iBeacons it hears. There is no radio under the tests, so the
 * beacons "in the air" are handed to the real AltBeacon library through its own simulator hook
 * (BeaconManager.setBeaconSimulator): at the end of each scan cycle the library takes them as sightings, as it
 * does with the advertisements a radio picks up.
 */
package device;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.simulator.BeaconSimulator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SimulatedBeacons implements BeaconSimulator {

	/**
	 * A heard beacon is never dropped, unlike a radio, which stops sighting a silent beacon.
	 */
	private final List<Beacon> inRange = new CopyOnWriteArrayList<>();
	private final AtomicInteger reads = new AtomicInteger();

	/** An iBeacon (Apple's manufacturer code, type 0x0215) heard with the given signal strength from now on. */
	public SimulatedBeacons hear(String proximityUUID, int major, int minor, int txPower, int rssi) {
		inRange.add(new Beacon.Builder()
				.setId1(proximityUUID)
				.setId2(Integer.toString(major))
				.setId3(Integer.toString(minor))
				.setTxPower(txPower)
				.setRssi(rssi)
				.setManufacturer(0x004c)
				.setBeaconTypeCode(0x0215)
				.build());
		return this;
	}

	/** How many times the library has taken the beacons in range: it does so at the end of each scan cycle. */
	public int reads() {
		return reads.get();
	}

	@Override
	public List<Beacon> getBeacons() {
		reads.incrementAndGet();
		return new ArrayList<>(inRange);
	}
}
