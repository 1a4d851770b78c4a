package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zentetix.framework.R;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter for the PageView that cycles between pages, each page will display a GridView.
 * Each GridView displays a certain number of custom page elements.
 * <p>This class represents the Adapter which defines the DashBoard Pages number and the Adapter for
 * the GridView associated to each ViewPager Page
 * @see DashBoardGridViewAdapter
 *
 */
public class DashBoardPagerAdapter extends PagerAdapter implements IPush {

	// Number of pages..
	private int numPage = 0;
	private int columnNumber = 4;
	private int rowNumber = 2;
	private int totalGrid = 0;
	private int matrix;
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private final Context mContext;

	private Intent intent;
	private int mGridRes;
	private Activity activity;

	
	/**
	 * Constructs the adapter with the following parameters
	 * @param activity the activity in which the adapter is displayed
	 * @param context the context of the activity
	 * @param dataSet the elements displayed in the grid viewpages
	 * @param res the layout res
	 * @see DashBoardGridViewAdapter
	 * 
	 */
	public DashBoardPagerAdapter(Activity activity, Context context, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int res) {
		this.mContext = context;
		this.mDataSet = dataSet;
		this.mGridRes = res;
		this.activity = activity;
		initialize();
	}

	private void initialize() {
		
		//retrieves base parameters
		if(IPConstants.app_settings.containsKey("app_std_root_controller_items_per_row") && Utils.isNotEmpty(IPConstants.getKeySafely("app_std_root_controller_items_per_row")))
			columnNumber = Integer.parseInt(IPConstants.getKeySafely("app_std_root_controller_items_per_row"));
		
		if(IPConstants.app_settings.containsKey("app_std_root_controller_items_per_column") && Utils.isNotEmpty(IPConstants.getKeySafely("app_std_root_controller_items_per_column")))
			rowNumber = Integer.parseInt(IPConstants.getKeySafely("app_std_root_controller_items_per_column"));
		
		// Items per page: with the defaults of 4 columns and 2 rows each page holds 8 entries.
		matrix = columnNumber * rowNumber;
		
		//calculates the number of grids
		totalGrid = mDataSet.size();
		numPage = calculateNumberOfPage(totalGrid);

	}
	
	@Override
	public int getCount() {
		return numPage;
	}

	
	private int calculateNumberOfPage(int totalNumber) {
		// The page count comes from the item count and the page capacity, e.g. 9 items with 8 per
		// page give 2 pages if the helper rounds up.
		return NumberUtils.roundToNextInteger(totalNumber, matrix);
	}
	
	/**
	 * Instanticates the required grid views 
	 * 
	 */
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		
		GridView gridView = new GridView(mContext);
		container.addView(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		gridView.setNumColumns(columnNumber);
		gridView.setPadding(0, 10, 0, 0);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(15);
		gridView.setSelector(R.drawable.main_ae_btn_item);
		gridView.setFadingEdgeLength(0);
		gridView.setScrollingCacheEnabled(false);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalScrollBarEnabled(false);
		
		gridView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// Each page's slice starts at position times the page capacity.
		int from = position * matrix;
		int to = from + matrix;
		
		int sub_from;
		int sub_to;
		
		// The last page runs to the end of the list, so a short final page gets only the remaining
		// items, e.g. 9 items and 8 per page give the range 8..9.
		if (position == numPage - 1) {
			sub_from = from % totalGrid;
			sub_to = totalGrid;
		} else {
			// Earlier pages take a full block; with 8 per page, page 0 covers 0..8. The modulo
			// requires totalGrid to be non-zero.
			sub_from = from % totalGrid;
			sub_to = to % totalGrid;
		}
		
		//retrieves the subset
		List<ConcurrentHashMap<String, String>> subList = mDataSet.subList(sub_from, sub_to);
		
		// The page adapter gets a subList view of the shared list, not a copy.
		DashBoardGridViewAdapter adapter = new DashBoardGridViewAdapter(mContext, mGridRes, subList);
		gridView.setAdapter(adapter);
		
		//setup the listener
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// The click target is read from the view's tag under R.id.uniqueid; items without
				// that tag start nothing.
				String viewName =  (String) v.getTag(R.id.uniqueid);
				if(StringUtils.isNotEmpty(viewName))
					onClickStartActivity(viewName);
			}
		});

		return gridView;
	}
	
	/**
	 * Handles a click on a generic grid view page. It retrieves the controller from {@link SettingsManager} using
	 * the controller_id and the matching intent from {@link NavigationFactory}, then starts it once permissions are handled
	 *
	 */
	private void onClickStartActivity(String controller_id) {
		
		// Creates the settings singleton on first use so the controller lookup below has an
		// instance.
		if(SettingsManager.getInstance() == null)
			SettingsManager.createInstance(mContext);

		//retrieves the intent by controller id
		Map<String, String> controllerByID = SettingsManager.getInstance().getControllerById(controller_id);
		// The intent is kept in a field because the permission callback runs later and reads it
		// from there.
		intent = NavigationFactory.getInstance().getIntentByInstance(mContext, controllerByID.get("instance_id"));
		Utils.copyBundleValue("rawLaunch", "rawLaunch", intent);
		
		//dispatch intent by permission
		PermissionManager.getInstance().buildRequest(activity, NavigationFactory.getInstance().getPermissionsFromObject(intent), new ResponseCallback() {
			
			@Override
			public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
				
				// The activity starts if any permission is granted, if granted and denied counts
				// are equal (including when nothing was requested), or whenever the location group
				// was requested.
				if(granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) {
					activity.startActivity(intent);
				}
			}
		});
	}
	
	public boolean hasInForYouLogin() {
		return InforYouLoginHelper.hasInForYouLogin();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the GridView added in instantiateItem for this page.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the GridView itself, so identity
		// comparison is enough.
		return view == object;
	}
}
