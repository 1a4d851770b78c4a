package com.zentetix.framework.logger;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.beacons.BeaconDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.BackEnd;

import static com.zentetix.framework.beacons.BeaconDevice.HALL;
import static com.zentetix.framework.beacons.BeaconDevice.NEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The BEACON channel pools the beacon events of the example variant "beacons" and, once the pool holds its 4,096,000
 * bytes, posts it as a multipart form to the back end's storelog.php.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconChannelTest {

	private static final String STORE_LOG = "/v2/storelog.php";
	private static final int POOL_SIZE = 4096000;

	@After
	public void tearDown() throws Exception {
		BeaconDevice.tearDown();
	}

	@Test
	public void aFullPoolOfBeaconEventsReachesTheBackEnd() throws Exception {
		BeaconDevice device = new BeaconDevice(true);
		device.start();
		device.air.hear(HALL, 7, 1, -59, NEAR);
		device.scan(2);
		// Two scans with one beacon heard log only a few events, far short of the pool, so nothing
		// has been posted yet.
		assertTrue(BackEnd.received(STORE_LOG).isEmpty());

		// Logging goes on until the pool holds its 4,096,000 bytes
		char[] filler = new char[POOL_SIZE];
		Arrays.fill(filler, 'x');
		// One entry of exactly POOL_SIZE characters fills the pool, however much the beacon events
		// already took.
		Logger.onChannel(Channel.BEACON, new String(filler));
		// The upload does not run on the test thread. The loop gives it up to 20 s, idling in
		// steps of 100 ms.
		long deadline = System.currentTimeMillis() + 20000;
		while (BackEnd.received(STORE_LOG).isEmpty() && System.currentTimeMillis() < deadline)
			AppRun.idle(100);

		List<BackEnd.Request> uploads = BackEnd.received(STORE_LOG);
		assertEquals(1, uploads.size());
		BackEnd.Request upload = uploads.get(0);
		assertEquals("POST", upload.method);
		// Any port is cut off the host before it is compared.
		assertEquals("api.appbuilder.example", upload.host.replaceFirst(":.*", ""));
		assertEquals("ibeacon", upload.param("scope"));
		assertEquals("demo", upload.param("userid"));
		// The timestamp is in seconds since the epoch and may differ from now by up to 60.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(upload.param("timestamp")), 60);
		String data = upload.param("data");
		// The events in the pool, one a line, the sighting of the entrance among them, then the long run
		assertTrue(data.length() > POOL_SIZE);
		assertTrue(data, data.startsWith("[\"{\\\"event_type\\\":\\\"region\\\""));
		assertTrue(data.contains("\\\"event_type\\\":\\\"proximity\\\",") && data.contains("\\\"minor\\\":1,\\\"proximity\\\":\\\"near\\\""));
		// The filler comes last, after a line break, so the data keeps the order in which entries
		// were logged.
		assertTrue(data.endsWith("\n" + new String(filler)));
	}
}
