package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zentetix.framework.R;
import com.zentetix.framework.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Row adapter for the hotel list: one row per map in the data set, laid out from
 * R.layout.hotel_list_row.
 */
@SuppressWarnings("deprecation")
public final class HotelListArrayAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * The list passed to the constructor is held by reference, not copied, so changes made by its
	 * owner show up on the next getCount/getView.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet;
	private ArrayList<BitmapDrawable> dateIcons = new ArrayList<BitmapDrawable>();
	private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();
	private Context mContext;
	
	private Typeface helveticaNeueItalic;
	private Typeface helveticaNeueLight;
	private Typeface helveticaNeueRegular;
	private Typeface helveticaNeueMedium;

	
	public HotelListArrayAdapter(Context context, int layout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		
		mDataSet = dataSet;
		
		init(context);
		
	}
	
	 /**
	  * Must run before any row is built: bindView relies on mContext and the fonts, and newView
	  * relies on mInflater.
	  */
	 public void init(Context context) {
	    	
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mContext = context;
	        initFonts();
	        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   }


	private void applySettings(ViewHolder holder) {
		holder.left_rooms.setTypeface(helveticaNeueMedium);
		holder.title.setTypeface(helveticaNeueMedium);
		holder.distance.setTypeface(helveticaNeueItalic);
		holder.days_count_label.setTypeface(helveticaNeueRegular);		
		holder.price.setTypeface(helveticaNeueMedium);
	}
	
	/**
	 * init the typeface fonts
	 */
	private void initFonts() {
		FontManager fontManager = FontManager.getInstance(mContext);
		
		this.helveticaNeueItalic = fontManager.getFont("HelveticaNeue-Italic.otf");
		this.helveticaNeueLight = fontManager.getFont("HelveticaNeue-LightLight.otf");
		this.helveticaNeueRegular = fontManager.getFont("HelveticaNeue-LightRegular.otf");
		this.helveticaNeueMedium = fontManager.getFont("HelveticaNeue-LightMedium.otf");		
	}


    /**
     * Rows are recycled. newView runs only when there is no convertView; bindView then rewrites
     * every field, so a reused row takes the current item's data.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Get the current row to be built out of our data set
        ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

        // Check to see if the View is null. If it is, we must inflate/build it from scratch. If its
        // not null, we can go ahead and reuse that view.
        if (convertView == null) {
            convertView = newView(parent);
        }

        // bindView will set the text, icons, etc... of the row.
        int type = getItemViewType(position);
        setCustomView(convertView, type, currentItem);
        // This convertView has now had its text, icons, etc... properly
        // configured.
        // so it can be displayed.

        convertView.setTag(R.id.uniqueid, currentItem.get("uniqid"));
        return convertView;
    }
    
    /**
     * Set custom view based of Type and current item
     * 
     * @param v
     *            the view to bind to
     * @param type
     *            the type of the view
     * @param currentItem
     *            the current item
     */
    protected void setCustomView(View v, int type, Map<String, String> currentItem) {
        ViewHolder tag = (ViewHolder) v.getTag();
        bindView(v, currentItem);
    }

	/**
	 * Instantiates a new view to a concrete layout for the row
	 * 
	 * @param parent
	 *            the parent viewgroup
	 * @return the new view
	 */
    protected View newView(ViewGroup parent) {
        // Inflated with attachToRoot false because the ListView attaches the row itself.
        View v = mInflater.inflate(R.layout.hotel_list_row, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);        
        
        holder.title = (TextView) v.findViewById(R.id.title);
        
        holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
        holder.distance = (TextView) v.findViewById(R.id.distance);
        
        holder.days_count_label = (TextView) v.findViewById(R.id.days_count_label);
        holder.distance = (TextView) v.findViewById(R.id.distance);
        
        
        holder.left_rooms = (TextView) v.findViewById(R.id.left_rooms);
        
        holder.price = (TextView) v.findViewById(R.id.price);
        
        // The holder caches the child views so bindView can skip findViewById on every bind.
        v.setTag(holder);
        return v;
    }

    /**
     * called by the newView -> bindView (to give all its text, icons, etc...)
     * 
     * @param view
     *            the view to bind any data to
     * @param currentItem
     *            the currentItem to get any of its data from
     */
    protected void bindView(View view, Map<String, String> currentItem) {

        // Expects a view made by newView. Any other view has no ViewHolder tag.
        ViewHolder holder = (ViewHolder) view.getTag();

		applySettings(holder);
		// The text for the days label comes from the "days_count_label" key, even though the local
		// variable is called left_rooms.
		String left_rooms = currentItem.get("days_count_label");
		holder.days_count_label.setText(left_rooms);
		
	
		// The room label text comes from "room_left_label". The number that picks its colour comes
		// from "room_left".
		String dayscountlabel = currentItem.get("room_left_label");		
		String dayscount = currentItem.get("room_left");
		int label_color;
		// Grey is the default. It stays when the count is missing or is not a number, because the
		// parse exception is caught below.
		label_color = ColorParser.parseColor("#9a9a9a");
		try{
			float npeople = Float.parseFloat(dayscount);
			// Fewer than 3 rooms left turns the label red. For example, "2" is red and "3" stays
			// grey.
			if (npeople<3){
				label_color = ColorParser.parseColor("#ba0d20");
			}

		} catch(Exception e) {
			// could not convert to number
		}
		
		holder.left_rooms.setText(dayscountlabel);
		holder.left_rooms.setTextColor(label_color);
		
		
		String prices = currentItem.get("prices");
		Gson parser = new Gson();
		// The prices field is a JSON object keyed by currency. Only the "EUR" entry is shown.
		HashMap prices_ = parser.fromJson(prices, HashMap.class);
		Object eur = (prices_ != null ? prices_.get("EUR") : null);
		String price = (eur != null ? String.valueOf(eur) : null);
		
		// A missing or empty price sets empty text, so a recycled row does not keep the previous
		// row's price.
		price = (price != null && price.length()>0 ? price + " \u20ac" : "");
		holder.price.setText(price);
		
		String distance = currentItem.get("distance");		
		holder.distance.setText("");
		if (com.zentetix.framework.utils.Utils.isNotEmpty(distance)) {
			try {
				// Rounded to 2 decimals before " km" is added. Text that is not a number is
				// logged, and the field is left empty.
				distance = NumberUtils.round(new BigDecimal(distance), 2, true).toString();
				holder.distance.setText(distance + " km");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		
        
		String title = currentItem.get("title");
		if (title == null)
			title = "";

		try {
			holder.title.setText(title);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String subtitle = currentItem.get("subtitle");
		if (subtitle == null)
			subtitle = "";
		
		 // prendo l'immagine dalla riga
        String img_small = currentItem.get("image");
        if (img_small == null)
            img_small = "";
        img_small = img_small.trim();
        
        // The setting gives a size in dp. Multiplying by the screen density gives pixels, e.g. 80
        // × 2.0 = "160".
        String width = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * Utils.getDensity(mContext)));
        String height =String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * Utils.getDensity(mContext)));

        // Builds a size string such as "160x120c" from the two pixel values.
        String resize = width +"x"+height+"c";
        
        String imageUrl = currentItem.get("image");
        Drawable appIcon = ImageUtils.getAppIcon(mContext);
        // The app icon shows until Glide finishes loading the image, and stays if the load fails.
        Glide.with(mContext).load(imageUrl).placeholder(appIcon).into(holder.smallpic);
	}
	
	 /**
     * The number of items in the list is determined by the number of items
     * in the data set.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override public int getCount() {
        return mDataSet.size();
    }

    /**
     * Returns the data set item at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override public Object getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Item ids are not used; always returns 0.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override public long getItemId(int position) {
        return 0;
    }
   
    /**
     * Holds the row's child views, created once per inflated row in newView.
     */
    private static class ViewHolder {

        ImageView smallpic;
        ImageView rowBg;
        TextView title;
        TextView distance;
        
        TextView price;
        
        TextView left_rooms;
        TextView days_count_label;
    }

}
