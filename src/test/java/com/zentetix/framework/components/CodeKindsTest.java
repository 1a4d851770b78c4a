/*
 * Robolectric tests for the "Codes" screen: each opens the screen through Kinds.open, drives its
 * buttons and checks the drawn QR bitmap, the camera permission path or the requests recorded by
 * BackEnd. setUp grants the camera before every test, and aDeniedCameraOpensNoReader replaces that
 * grant with a denial. The scan helper taps the button and answers the started reader with a
 * result, so the scan tests follow the same path. Native graphics mode makes the bitmap hold real
 * pixels that a QR reader can decode. tearDown ends the process through AppRun after every test.
 */
package com.zentetix.framework.components;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.QRCodeReaderActivity;
import com.zentetix.framework.core.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Codes" screen: code_view draws the card's vcode as a QR code; the "Scan a code" button opens the code reader
 * (zxing's IntentIntegrator), whose result mia.code_scanner performs: a URL whose answer is an action to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeKindsTest {

	/**
	 * With the grant in place, tapping the button starts the reader directly instead of a
	 * permission request.
	 */
	@Before
	public void setUp() {
		// the user allowed the camera when the app asked
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void codeViewDrawsTheVcodeAsQRCode() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Codes");
		View root = screen.getWindow().getDecorView();
		// The code's ImageView is found by its "code" tag, and its drawable must be a
		// BitmapDrawable for the pixels to be read.
		Bitmap code = ((BitmapDrawable) ((ImageView) root.findViewWithTag("code")).getDrawable()).getBitmap();
		int width = code.getWidth(), height = code.getHeight();
		int[] pixels = new int[width * height];
		code.getPixels(pixels, 0, width, 0, 0, width, height);

		// PURE_BARCODE tells the reader that the image holds only the code, so it skips searching
		// for it; this works only on the real pixels that native graphics mode provides.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

		assertEquals("MIA-CARD-0042", read);
		// Besides the drawn code, the digits "0042" must also appear as text on the screen.
		assertTrue(AppRun.texts(root).contains("0042"));
	}

	/** The reader is started for a result; the scanner answers it as zxing's capture activity does. */
	static void scan(Activity screen, String contents) {
		Kinds.tap(screen.getWindow().getDecorView(), "Scan a code");
		AppRun.idle(300);
		// The tap must have started the reader for a result; an unrelated started activity fails
		// the class-name check.
		ShadowActivity.IntentForResult reader = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(QRCodeReaderActivity.class.getName(), reader.intent.getComponent().getClassName());
		// Answering the same intent that was started lets the screen match the result to its own
		// request; the idle after it gives the back-end call and its action time to finish.
		shadowOf(screen).receiveResult(reader.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
		AppRun.idle(1000);
	}

	@Test
	public void aDeniedCameraOpensNoReader() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		Activity screen = Kinds.open(new AppRun(), "Codes");

		Kinds.tap(screen.getWindow().getDecorView(), "Scan a code");
		AppRun.idle(300);
		ShadowActivity.IntentForResult dialog = shadowOf(screen).getNextStartedActivityForResult();
		// Robolectric reports the runtime permission request as an activity started for a result
		// with this action, and the denial is fed back in the form the system dialog would use.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.intent.getAction());
		shadowOf(screen).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.CAMERA })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED }));
		AppRun.idle(500);
		// Drains every remaining started activity; the test also passes when none was started.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; )
			assertNotEquals("the reader is not started", QRCodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void scannedCodeRunsTheActionItLeadsTo() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Codes");

		scan(screen, "http://api.vendor.example/kinds/scan.php?ticket=42");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Ticket 42 is valid", shadowOf(alert).getMessage().toString());
	}

	/** The back end knows no such ticket (404): the scanner only logs the error, no action runs. */
	@Test
	public void unknownCodeRunsNoAction() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Codes");
		// Kept so that assertSame below proves no new dialog appeared; it may be null if the
		// screen showed none.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		scan(screen, "http://api.vendor.example/kinds/scan.php?ticket=7");

		List<BackEnd.Request> asked = BackEnd.received("/kinds/scan.php");
		assertEquals(1, asked.size());
		// Exactly one call with ticket "7" shows that the scanner did query the server, whose 404
		// then ran nothing.
		assertEquals("7", asked.get(0).param("ticket"));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A signed-in user's token goes with a code for the app's own server, and to no other host. */
	@Test
	public void theTokenGoesOnlyToTheAppsOwnServer() throws Exception {
		Activity screen = Kinds.open(new AppRun(), "Codes");
		// The token is stored under UserData.KEY_TOKEN as a signed-in user's would be.
		UserData.getInstance(screen).setUserData(Collections.singletonMap(UserData.KEY_TOKEN, "t-42"));

		scan(screen, "http://api.photo-service.example/kinds/scan.php?ticket=7");
		scan(screen, "http://api.vendor.example/kinds/scan.php?ticket=7");

		// received() filters only by path, so both hosts' requests appear here in the order they
		// were scanned.
		List<BackEnd.Request> asked = BackEnd.received("/kinds/scan.php");
		assertEquals(2, asked.size());
		assertEquals("api.photo-service.example", asked.get(0).host);
		// The request to the other host carries no "token" parameter, while the one to the app's
		// own host carries "t-42".
		assertNull(asked.get(0).param("token"));
		assertEquals("t-42", asked.get(1).param("token"));
	}
}
