package com.zentetix.framework.core;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Draws codes as bitmaps with zxing.
 */
public class QRCodeEncoder {

	/**
	 * @param vcode the text to encode
	 * @param size width and height of the bitmap in pixels
	 * @return the QR code, black on white
	 */
	public static Bitmap encodeVCodeAsBitmap(String vcode, int size) throws WriterException {
		// The bitmap is square, size by size. Throws WriterException when zxing cannot encode the
		// text, for instance when it is too long for a QR code.
		return new BarcodeEncoder().encodeBitmap(vcode, BarcodeFormat.QR_CODE, size, size);
	}
}
