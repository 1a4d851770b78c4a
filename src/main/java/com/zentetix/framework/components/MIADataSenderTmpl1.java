/*
 * Sends a form's data to a configured HTTP endpoint without showing any UI of its own. Once all
 * components are ready, it gives the confirm button a click listener and the form component an
 * update listener. The form reports validity through the update listener, which stores two flags
 * and tells the button whether the required fields pass. A click checks those flags: when
 * validation fails it asks the form to show a dialog, otherwise it fetches the form data and
 * starts a SendFormRequest task. The task posts the data and reports success or failure in an
 * alert dialog shown on the main thread.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

public class MIADataSenderTmpl1 extends MIABaseComponent {

	/**
	 * Holds the latest send task; a click cancels a still-running one before replacing it, so only
	 * the newest request is tracked.
	 */
	private SendFormRequest sendFormRequest = null;
    private String form_component_id = null;
    private String confirm_button_id = null;
    /**
     * Both flags start false, so a click before the form's first validation update always asks the
     * form for the required-fields dialog.
     */
    private boolean areRequiredFieldsValid = false;
    private boolean areAllFieldsValid = false;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
		// optString gives an empty string when the key is absent; if "args" itself is missing,
		// optJSONObject returns null and this line throws.
		form_component_id = getComponent().optJSONObject("args").optString("form_component_id");
		confirm_button_id = getComponent().optJSONObject("args").optString("confirm_button_id");
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
		MessageModel onClickInterfaceGiven = new MessageModel();
		onClickInterfaceGiven.setTrigger_event("onClickInterfaceGiven");
		// Required fields are checked first, and only when they pass does the all-fields flag
		// choose between a plain dialog and sending.
		onClickInterfaceGiven.setExtra_info(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//ask first if required fields are valid
				if (!areRequiredFieldsValid) {
					MessageModel showDialog = new MessageModel();
					showDialog.setTrigger_event("showDialog");
					showDialog.setExtra_info("forRequiredFields");
					getDispatcher().dispatchMessageByComponentId(form_component_id, showDialog);
				}
				else {
					if (!areAllFieldsValid) {
						MessageModel showDialog = new MessageModel();
						showDialog.setTrigger_event("showDialog");
						getDispatcher().dispatchMessageByComponentId(form_component_id, showDialog);
					}
					else {
						//ask first to get the data from the form component
						MessageModel getFormData = new MessageModel();
						getFormData.setTrigger_event("getFormData");
						getFormData.setExtra_info("default");
						// The form's reply is sent as text through toString(); a null reply means
						// nothing is sent.
						Object object = getDispatcher().dispatchMessageByComponentId(form_component_id, getFormData);

						//once you have the data
						if (object != null) {
							//create the async task to send the form
							if (sendFormRequest != null && sendFormRequest.getStatus() == AsyncTask.Status.RUNNING)
								sendFormRequest.cancel(true);
							// executeOnExecutor on THREAD_POOL_EXECUTOR lets this task run
							// alongside other AsyncTasks instead of queuing on the default serial
							// executor.
							sendFormRequest = new SendFormRequest(getActivity(), object.toString());
							sendFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
		});
		getDispatcher().dispatchMessageByComponentId(confirm_button_id, onClickInterfaceGiven);

		MessageModel onUpdateListenerGiven = new MessageModel();
		onUpdateListenerGiven.setTrigger_event("onUpdateListenerGiven");
		onUpdateListenerGiven.setExtra_info(new UpdateListener() {

			@Override
			public void onUpdated(HashMap<String, Boolean> validation) {
				// Both keys must be present; a map with only one of them is ignored and the flags
				// keep their previous values.
				if (validation != null && validation.containsKey("areRequiredFieldsValid") && validation.containsKey("areAllFieldsValid")) {
					areRequiredFieldsValid = validation.get("areRequiredFieldsValid");
					areAllFieldsValid = validation.get("areAllFieldsValid");
					MessageModel onCheckboxSelected = new MessageModel();
					onCheckboxSelected.setTrigger_event("onCheckboxSelected");
					// The button hears only about required fields, as the string "TRUE" or
					// "FALSE"; for example {areRequiredFieldsValid=true, areAllFieldsValid=false}
					// sends "TRUE".
					onCheckboxSelected.setExtra_info(areRequiredFieldsValid ? "TRUE" : "FALSE");
					getDispatcher().dispatchMessageByComponentId(confirm_button_id, onCheckboxSelected);
				}
			}
		});
		getDispatcher().dispatchMessageByComponentId(form_component_id, onUpdateListenerGiven);
    }

    @Override
    public Object onMessageReceived(String source_ui_instance, String source_component_name, Object params) {
        return null;
    }

	//shows a dialog with the text on the main thread, optionally finishing the activity on OK
	private void showDialogWithText(final String text, final boolean killControllerAfterwards) {
		// The HTTP callbacks may arrive on the worker thread, so the dialog is built and shown
		// from a runnable posted to the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage(text);
				dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The activity is finished only when the caller asked for it and it is
						// still a child container at the moment OK is pressed.
						if (killControllerAfterwards && NavigationHelper.isChildContainer(getActivity()))
							getActivity().finish();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * onPreExecute reads the endpoint and method from the component args on the main thread, and
	 * doInBackground performs the request. The outcome arrives through the OnDownloadListener
	 * callbacks rather than through onPostExecute.
	 */
	class SendFormRequest extends AsyncTask<Void, Void, Void> implements HttpBackgroundThread.OnDownloadListener {
		private Activity activity;
		private HttpBackgroundThread httpBackgroundThread = null;
		private String endpoint = null;
		private String method = null;
		private String data = null;

		public SendFormRequest(Activity activity, String data) {
			this.activity = activity;
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				this.endpoint = getComponent().optJSONObject("args").optString("endpoint");
			}
			catch (Exception e) {}
			// An empty "endpoint" falls back to the "end_point" key; optString never returns null,
			// so the null test only matters when the first read threw.
			if (this.endpoint == null || this.endpoint.length() == 0 || this.endpoint.equalsIgnoreCase("")) {
				try {
					this.endpoint = getComponent().optJSONObject("args").optString("end_point");
				}
				catch (Exception e) {}
			}
			try {
				this.method = getComponent().optJSONObject("args").optString("method");
			}
			catch (Exception e) {
				// "POST" is used only when reading args throws; an args object without "method"
				// leaves method as an empty string.
				this.method = "POST";
			}
		}

		@Override
		protected Void doInBackground(Void... ret) {
			httpBackgroundThread = new HttpBackgroundThread(activity, endpoint, this);
			// The method travels as the thread's tag, while the request mode itself is fixed to
			// raw POST.
			httpBackgroundThread.setTag(method);
			httpBackgroundThread.setReq_mode("POST_RAW");
			httpBackgroundThread.setResp_type(11);
			httpBackgroundThread.setShowDialog(false);
			httpBackgroundThread.setRaw(this.data.getBytes());
			// run() is called directly, so the request executes on this task's worker thread and
			// doInBackground returns only after it finishes.
			httpBackgroundThread.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}

		@Override
		public void onImageDownloadComplete(ResponseObject response, int array_size, int actual_pos, Class<?> activityClass, String url, String tag) {
			Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onImageDownloadComplete");
		}

		@Override
		public void onJSONDownloadListener(ResponseObject obj, Class<?> activityClass, String url, String tag) {
			Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onJSONDownloadListener");
			// A null input stream produces no dialog at all.
			if (obj.getInputStream() != null) {
				HashMap<String, Object> response = null;
				try {
					response = (HashMap<String, Object>) JSONParser.getInstance().parse(Utils.inputStreamToString(obj.getInputStream()), HashMap.class);
					Logger.onChannel(Channel.DEBUG, "# CALLBACK IS : " + response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response != null) {
					// A body with an "error" key shows error.message and never finishes the
					// activity; any other parsed body counts as success.
					if (response.containsKey("error")) {
						Logger.onChannel(Channel.DEBUG, "# ERROR.");
						LinkedTreeMap<String, Object> error = (LinkedTreeMap<String, Object>) response.get("error");
						showDialogWithText(error.get("message").toString(), false);
					}
					else {
						Logger.onChannel(Channel.DEBUG, "# SUCCESS.");
						showDialogWithText(getContext().getResources().getString(R.string.data_sent_with_success), NavigationHelper.isChildContainer(getActivity()));
					}
				}
				else {
					Logger.onChannel(Channel.DEBUG, "# ERROR.");
					// An unparseable body is reported with the same registration_failed text as a
					// transport error.
					showDialogWithText(getContext().getResources().getString(R.string.registration_failed), false);
				}
			}
		}

		@Override
		public void onError(ResponseObject obj, Class<?> activityClass, String urlSource) {
			Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onError");
			Logger.onChannel(Channel.DEBUG, "# ERROR.");
			showDialogWithText(getContext().getResources().getString(R.string.registration_failed), false);
		}
	}

	/**
	 * The form component receives this callback through onUpdateListenerGiven; the map it passes
	 * must hold Boolean values under "areRequiredFieldsValid" and "areAllFieldsValid".
	 */
	public interface UpdateListener {
		public void onUpdated(HashMap<String, Boolean> validation);
	}
}
