package com.zentetix.framework.core;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The app's code scanner screen: zxing-android-embedded's capture activity, started through
 * IntentIntegrator, which answers with the scanned text in the "SCAN_RESULT" extra.
 */
public class QRCodeReaderActivity extends CaptureActivity {
}
