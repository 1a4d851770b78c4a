/*
 * Declares what an app screen provides: a content view per section, network checks, alerts and
 * offline toasts, conversion of cursors and JSON text into lists of string maps, and device size.
 * By extending six interfaces it also hands implementers every constant of IAppSetting, IApis and
 * the rest.
 */
package com.zentetix.framework.core;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IAppView extends 	IView,
									IAppSetting,
									IV2JSONKeys,
									IStyleKey,
									IApis,
									IViewComponents{
	
	static final String SECTION_NAME = "ctrl";
	static final String SECTION_UNIQUEID = "section_uniqueid";
	static final String TEST = "test";
	static final String tag = "TAG";
	
	
	public View setContentView(int contentView,
			   				   int sectionId);
	
	public boolean haveNetConnection();	
	
	public void onCreateContentView();
	
	//-----------------------
	// LOG HELPER
	public void Log(String log);
	
	
	//--------++>CURSOR UTILITY SECTION
	public  CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter( Cursor c);
	
	//------------------------------------------
	//--------++>NETWORK UTILITY SECTION
	public void showAlertBoxForWIFI();
	public void showAlertDialog();	
	public void showAlertDialog2();
	
	//--------+>PARSE JSON UTILITY SECTION
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String jsonData);	
	/**
	 * Rows are ConcurrentHashMap instances, which reject null keys and values, so an
	 * implementation must skip or replace JSON nulls before putting them.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String jsonData);
	
	//--------+>DEVICE UTILITY SECTION
	public int getDeviceWidth();
	public int getDeviceHeight();

	//------------------------
	public void showOfflineToast();
	public void showOfflineToast3();
	public void handleExceptions(View v, ProgressDialog pd,String text);
}
