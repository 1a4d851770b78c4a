/*
 * Hosts a MIAMapView as the fragment's whole view, passing the activity and the map listener to it
 * when the view is created.
 */
package com.zentetix.framework.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment showing a {@link MIAMapView}.
 */
public class MIAMapFragment extends Fragment {

	public interface OnMapListener {
		/**
		 * The map is ready to take pins.
		 */
		void onMapLoaded();
	}

	private OnMapListener onMapListener;
	private MIAMapView mapView;

	/**
	 * Set this before the view is created; the listener is handed to the map only in onCreateView,
	 * so a later change never reaches it.
	 */
	public void setOnMapListener(OnMapListener onMapListener) {
		this.onMapListener = onMapListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MIAMapView(getActivity());
		mapView.createMapView(getActivity(), onMapListener);
		return mapView;
	}
}
