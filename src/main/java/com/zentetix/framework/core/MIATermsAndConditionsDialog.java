/*
 * Full-screen dialog that shows a terms page in a MIAWebView and reports the user's choice to an
 * optional listener. The constructor wires the web view and both buttons, and setUrl must come
 * before show, which loads the url and then widens the window. The close and accept buttons each
 * notify the listener and then dismiss the dialog, while a cancel, such as pressing back, reports
 * onClose through the cancel listener.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.R;

/**
 * Shows the terms and conditions page with a close and an accept button.
 */
public class MIATermsAndConditionsDialog extends Dialog {

	public interface OnStateListener {
		/**
		 * Closed without accepting: by the close button or by going back.
		 */
		void onClose();

		void onAccept();
	}

	private final MIAWebView webView;
	private String url;
	private OnStateListener onStateListener;

	public MIATermsAndConditionsDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		setContentView(R.layout.mia_terms_and_conditions_dialog);

		webView = (MIAWebView) findViewById(R.id.mia_terms_webview);
		// The web view opens non-http links only through an activity, so with any other context
		// such links are blocked and never opened.
		if (context instanceof Activity) {
			webView.setActivity((Activity) context);
		}
		webView.init();

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onStateListener != null) {
					onStateListener.onClose();
				}
				dismiss();
			}
		});
		findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onStateListener != null) {
					onStateListener.onAccept();
				}
				dismiss();
			}
		});
		// Dialog fires this for a cancel such as back, not for a plain dismiss(), so the buttons'
		// dismiss does not report onClose a second time.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onStateListener != null) {
					onStateListener.onClose();
				}
			}
		});
	}

	/**
	 * @param url the page of the terms, loaded when the dialog shows
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setOnStateListener(OnStateListener onStateListener) {
		this.onStateListener = onStateListener;
	}

	@Override
	public void show() {
		if (url != null) {
			webView.loadUrl(url);
		}
		super.show();
		// Stretches the window to fill the screen once it is shown.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
