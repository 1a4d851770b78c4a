package com.zentetix.framework.core;

import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A pin of {@link MIAMapView}: its position, icon, label and the index of its record in the
 * map's data.
 */
public class MIAMapViewItem {

	private final LatLng position;
	/**
	 * A null icon makes the map use its default pin.
	 */
	private BitmapDrawable markerIcon;
	private String text;
	/**
	 * -1 means the pin has no record: it gets no binder view and opens no intent.
	 */
	private int list_position = -1;

	/**
	 * @param markerIcon the pin image, or null for the map's default pin
	 */
	public MIAMapViewItem(LatLng position, BitmapDrawable markerIcon) {
		this.position = position;
		this.markerIcon = markerIcon;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDrawable getMarkerIcon() {
		return markerIcon;
	}

	public void setMarkerIcon(BitmapDrawable markerIcon) {
		this.markerIcon = markerIcon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getList_position() {
		return list_position;
	}

	public void setList_position(int list_position) {
		this.list_position = list_position;
	}
}
