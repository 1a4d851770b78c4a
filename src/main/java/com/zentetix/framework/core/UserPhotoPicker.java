/*
 * Builds a horizontal row holding a circular photo and a text label. Tapping the row opens a media
 * picker that uploads a chosen local image to a fixed endpoint, along with identifying parameters.
 * setup must run before any other method: it creates the child views, fills the shared params
 * table and installs the click handler. The token in params, which setUserToken can replace,
 * decides whether a tap starts the picker or reports USER_TOKEN_ERROR. Each accepted tap builds a
 * new MIAMediaPicker, and getActivityListener exposes that picker's activity listener.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.core.uploader.MIAMediaConf;
import com.zentetix.framework.core.uploader.MIAMediaPicker;
import com.zentetix.framework.core.uploader.OnActivityListener;
import com.zentetix.framework.core.uploader.Uploader;
import com.zentetix.framework.utils.Utils;

import java.util.Hashtable;

public class UserPhotoPicker extends LinearLayout
{
	public static final int USER_TOKEN_ERROR = 100;
	private Hashtable<String,String> params ;
	private Activity activity;
	private MIAMediaPicker mmp;
	private CircularImageView userPhoto;
	private TextView label;
	private OnActivityListener activityListener;
	private OnUserPhotoPickerListener onUserPhotoPickerListener;

	/**
	 * Each constructor casts the context to Activity, so inflating or creating this view with any
	 * other Context throws ClassCastException.
	 */
	public UserPhotoPicker(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		activity = (Activity)context;
	}

	public UserPhotoPicker(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		activity = (Activity)context;
	}

	public UserPhotoPicker(Context context)
	{
		super(context);
		activity = (Activity)context;
	}
	
	public void setup(String user_id,String content_id,String scope,String section,String userToken,Uploader.OnUploadListener onUploadListener)
	{
		setOrientation(LinearLayout.HORIZONTAL);
		
		userPhoto = new CircularImageView(getContext());
		// The photo is a 60 by 60 square, with both sides passed through Utils.pxToDP.
		LinearLayout.LayoutParams paramsUP = new LayoutParams(
				Utils.pxToDP(60,getContext()),
				Utils.pxToDP(60,getContext()));
		userPhoto.setLayoutParams(paramsUP);
		// Returning false leaves the touch unconsumed, so the default touch handling still runs.
		userPhoto.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		addView(userPhoto);
		label = new TextView(getContext());
		LinearLayout.LayoutParams paramsName = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(paramsName);
		label.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// applyDimension converts 18sp to pixels, so setTextSize is given that value in pixels.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,18,getContext().getApplicationContext().getResources().getDisplayMetrics()));
		label.setTextColor(0xFF000000);
		addView(label);
		
		// Hashtable rejects null values, so every argument stored here must be non-null or put
		// throws NullPointerException.
		params = new Hashtable<String,String>();
		params.put("userid", user_id);
		params.put("scope", scope);
		params.put("content_id", content_id);
		// The timestamp is taken once, when setup runs, and every later upload from this view
		// sends that same value.
		long timestamp = System.currentTimeMillis();
		String timestamp_s = String.valueOf(timestamp);
		params.put("timestamp", timestamp_s);
		params.put("section", section);
			params.put("token", userToken);
	
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// the upload needs a user token
					if(params.get("token")!=null && params.get("token").length()!=0)
					{
						// A new picker and activity listener are created on every accepted tap,
						// replacing the previous ones.
						MIAMediaConf mConf = new MIAMediaConf("https://api.photo-service.example/v2/storeimage.php",params);
						mmp = new MIAMediaPicker(activity,mConf,onUploadListener);
						activityListener = mmp.getActivityListener();
						mmp.takePhotoFromLocal();
					}
					else
					{
						// The error is reported only if an OnUserPhotoPickerListener was set
						// before the click.
						if(onUserPhotoPickerListener!=null)
							onUserPhotoPickerListener.onError(UserPhotoPicker.USER_TOKEN_ERROR, "User token required");
					}
				}
			});
	}
	
	public void setUserImage(String url)
	{
		// This only works after setup, which creates userPhoto.
		userPhoto.loadImage(url);
	}
	
	public void setUserToken(String userToken)
	{
		// This updates the shared table that the click handler reads, so the new token applies
		// from the next tap; a null token throws NullPointerException.
		params.put("token",userToken);
	}
	
	public void setLabel(String text)
	{
		label.setText(text);
	}
	
	/**
	 * This is null until the first tap made with a token, and it changes on each later such tap.
	 */
	public OnActivityListener getActivityListener() {
		return activityListener;
	}


	public OnUserPhotoPickerListener getOnUserPhotoPickerListener() {
		return onUserPhotoPickerListener;
	}


	public void setOnUserPhotoPickerListener(OnUserPhotoPickerListener onUserPhotoPickerListener) {
		this.onUserPhotoPickerListener = onUserPhotoPickerListener;
	}

	
	
	public interface OnUserPhotoPickerListener
	{
		public void onError(int errorCode,String errorMsg);
	}
}
