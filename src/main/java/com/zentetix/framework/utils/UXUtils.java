package com.zentetix.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;

/**
 * Plain dialogs and snack bars shown by the components.
 */
public class UXUtils {

	/**
	 * A dialog with title, message and a single OK button that calls onOk.
	 */
	public static AlertDialog showOkDialog(Activity activity, String title, String message, DialogInterface.OnClickListener onOk) {
		// show() needs the activity's window, so call this on the main thread with an activity
		// that is not finishing.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, onOk)
				.create();
		// The dialog is returned so the caller can dismiss it.
		dialog.show();
		return dialog;
	}

	/**
	 * A dialog with title, message and a single button labelled cancelTitle that calls onCancel.
	 */
	public static AlertDialog showCompoundAlertDialog(Activity activity, String title, String message, String cancelTitle, DialogInterface.OnClickListener onCancel) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(cancelTitle, onCancel)
				.create();
		dialog.show();
		return dialog;
	}

	/**
	 * A dialog listing the choices; onChoice gets the index of the tapped one. The message is
	 * shown under the title, since a list dialog has no message area of its own.
	 */
	public static AlertDialog showListDialog(Activity activity, String title, String message, CharSequence[] choices, DialogInterface.OnClickListener onChoice) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (message != null && message.length() > 0) {
			// 16 dp in pixels, e.g. 32 at density 2.0.
			int padding = Utils.pxToDP(16, activity);
			LinearLayout header = new LinearLayout(activity);
			header.setOrientation(LinearLayout.VERTICAL);
			// No bottom padding, so the list follows the message directly.
			header.setPadding(padding, padding, padding, 0);
			TextView titleView = new TextView(activity);
			titleView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			titleView.setText(title);
			TextView messageView = new TextView(activity);
			messageView.setText(message);
			header.addView(titleView);
			header.addView(messageView);
			// A custom title replaces the standard one, which is why titleView also shows the
			// title.
			builder.setCustomTitle(header);
		} else {
			builder.setTitle(title);
		}
		// Tapping an item calls onChoice and then dismisses the dialog.
		AlertDialog dialog = builder.setItems(choices, onChoice).create();
		dialog.show();
		return dialog;
	}

	/**
	 * A short snack bar with the text at the bottom of the activity's content.
	 */
	public static void showSimpleSnackBar(Activity activity, String text) {
		// Snackbar searches upward from the content view for a parent to attach to.
		Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
	}
}
