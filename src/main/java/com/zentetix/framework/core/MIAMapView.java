package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zentetix.framework.R;
import com.zentetix.framework.components.policies.MIABaseBindingLocation;
import com.zentetix.framework.components.policies.MIABaseMarkerViewBinder;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Map of pins, drawn as a plain list of markers (no map tiles): each marker row shows the pin
 * image and its info view. A tap on the pin selects the marker; a tap on the info view is the
 * accessory tap, which is handed to the map listener and opens the intent of the marker's record.
 * The camera is kept as the point the map is centred on.
 */
public class MIAMapView extends FrameLayout {

	public interface OnMapListener {
		/**
		 * The info view of a marker was tapped; user is the device position.
		 */
		void onClickListener(View v, LatLng pin, LatLng user);

		void onAnnotationSelected(View v);

		void onAnnotationUnselected(View v);
	}

	public interface OnLoadMarkerView {
		/**
		 * @param position index of the marker's record in the map data
		 * @return the screen to open for the record, or null
		 */
		Intent getMarkerIntent(int position);
	}

	private Activity activity;
	private LinearLayout markersContainer;
	private ArrayList<MIAMapViewItem> items = new ArrayList<MIAMapViewItem>();
	private MIABaseBindingLocation locationBinder;
	private MIABaseMarkerViewBinder markerBinder;
	private OnMapListener onMapListener;
	private OnLoadMarkerView onLoadMarkerView;
	/**
	 * Applies to every pin built afterwards, including the default pin.
	 */
	private boolean hasCustomDrawable = false;
	private View selectedMarker;
	/**
	 * Stays null until the map is centred on the pins or on the user.
	 */
	private LatLng cameraTarget;

	public MIAMapView(Context context) {
		super(context);
	}

	public MIAMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the map; the listener hears onMapLoaded once the view is running.
	 */
	public void createMapView(Activity activity, final MIAMapFragment.OnMapListener listener) {
		this.activity = activity;
		// The scroll view is added only once, so repeated calls do not stack containers.
		if (markersContainer == null) {
			ScrollView scrollView = new ScrollView(getContext());
			markersContainer = new LinearLayout(getContext());
			markersContainer.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(markersContainer, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (listener != null) {
			// Posted, so onMapLoaded arrives after this call returns rather than during it.
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	/**
	 * Replaces the markers with one per item and centres the map on them.
	 * @param locationBinder gives the title of an item without text, by its list position
	 * @param data the records the items come from
	 * @param markerBinder builds the info view of a marker, when given
	 * @param showUserLocation drawn by Google Maps only
	 */
	public void initMapView(Activity activity, MIABaseBindingLocation locationBinder, JSONArray data, LayoutInflater inflater,
			MIABaseMarkerViewBinder markerBinder, ArrayList<MIAMapViewItem> items, boolean showUserLocation) {
		// Also works without a prior createMapView, but then no onMapLoaded is sent.
		if (markersContainer == null) {
			createMapView(activity, null);
		}
		this.activity = activity;
		this.locationBinder = locationBinder;
		this.markerBinder = markerBinder;
		// The list is kept by reference; centerOnPins reads it again later.
		this.items = items;

		markersContainer.removeAllViews();
		// The old markers are gone, so the selection resets without an onAnnotationUnselected
		// call.
		selectedMarker = null;
		for (MIAMapViewItem item : items) {
			markersContainer.addView(buildMarker(item));
		}
		centerOnPins();
	}

	private View buildMarker(final MIAMapViewItem item) {
		int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin_small);

		final LinearLayout marker = new LinearLayout(getContext());
		marker.setOrientation(LinearLayout.HORIZONTAL);
		marker.setGravity(Gravity.CENTER_VERTICAL);
		marker.setPadding(padding, padding, padding, padding);
		marker.setTag(item);

		ImageView pin = new ImageView(getContext());
		Drawable icon = item.getMarkerIcon() != null ? item.getMarkerIcon()
				: BitmapLoader.getScaledImageDrawable(R.drawable.map_pin, 1f, getContext());
		pin.setImageDrawable(icon);
		// The default size is 32 dp, e.g. 64 px at density 2.0.
		int pinSize = hasCustomDrawable ? LinearLayout.LayoutParams.WRAP_CONTENT
				: Math.round(32 * getResources().getDisplayMetrics().density);
		pin.setScaleType(ImageView.ScaleType.FIT_CENTER);
		marker.addView(pin, new LinearLayout.LayoutParams(pinSize, pinSize));
		pin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(marker);
			}
		});

		View info;
		// A list_position of -1 means no record, so the marker shows a plain title.
		if (markerBinder != null && item.getList_position() >= 0) {
			info = markerBinder.getMarkerView(item.getList_position(), null);
		} else {
			TextView title = new TextView(getContext());
			title.setPadding(padding, 0, 0, 0);
			String text = item.getText();
			// The item's own text wins over the binder's title.
			if (text == null && locationBinder != null && item.getList_position() >= 0) {
				text = locationBinder.getTitle(item.getList_position());
			}
			title.setText(text);
			info = title;
		}
		// Width 0 with weight 1 gives the info view the rest of the row after the pin.
		marker.addView(info, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting first means the annotation callbacks come before onClickListener.
				select(marker);
				if (onMapListener != null) {
					// The device position is read again on every tap.
					LocationProvider.Position user = new LocationProvider(getContext()).getPosition();
					onMapListener.onClickListener(v, item.getPosition(), new LatLng(user.getLat(), user.getLng()));
				}
				if (onLoadMarkerView != null && item.getList_position() >= 0) {
					Intent intent = onLoadMarkerView.getMarkerIntent(item.getList_position());
					if (intent != null && activity != null) {
						activity.startActivity(intent);
					}
				}
			}
		});
		return marker;
	}

	private void select(View marker) {
		// A repeated tap on the selected marker sends no callbacks.
		if (marker == selectedMarker) {
			return;
		}
		if (selectedMarker != null) {
			selectedMarker.setSelected(false);
			if (onMapListener != null) {
				onMapListener.onAnnotationUnselected(selectedMarker);
			}
		}
		selectedMarker = marker;
		marker.setSelected(true);
		if (onMapListener != null) {
			onMapListener.onAnnotationSelected(marker);
		}
	}

	/**
	 * Centres the map on the middle of the pins' bounds; without pins the camera stays.
	 */
	public void centerOnPins() {
		if (items.isEmpty()) {
			return;
		}
		// Starting from the opposite extremes lets the first pin set all four bounds.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (MIAMapViewItem item : items) {
			LatLng p = item.getPosition();
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		// Pins at (10, 20) and (30, 40) give a camera target of (20, 30).
		cameraTarget = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
	}

	/**
	 * Centres the map on the device position.
	 */
	public void centerOnUser() {
		LocationProvider.Position user = new LocationProvider(getContext()).getPosition();
		cameraTarget = new LatLng(user.getLat(), user.getLng());
	}

	/**
	 * Tells the map it has its size now; turning it on centres the map on the pins again.
	 */
	public void setCanMeasure(boolean canMeasure) {
		// Passing false does nothing.
		if (canMeasure) {
			centerOnPins();
		}
	}

	/**
	 * Pins with an icon of their own are shown at the icon's size instead of the default pin size.
	 */
	public void setHasCustomDrawable(boolean hasCustomDrawable) {
		this.hasCustomDrawable = hasCustomDrawable;
	}

	public void setOnMapListener(OnMapListener onMapListener) {
		this.onMapListener = onMapListener;
	}

	public OnLoadMarkerView getOnLoadMarkerView() {
		return onLoadMarkerView;
	}

	public void setOnLoadMarkerView(OnLoadMarkerView onLoadMarkerView) {
		this.onLoadMarkerView = onLoadMarkerView;
	}
}
