/*
 * Binds rows of a JSON model to Android list item views. Each row in the model's "data" array
 * names a binding through "binder_name". The binding gives a layout template and a list of
 * descriptors, and each descriptor maps one row field onto one child view, found by tag or by id
 * name, shown as text, number, date, currency or image. Rows whose uniqueid matches one of two
 * fixed ids are handed to separate header and load-more providers, which must be set through their
 * setters first. Callers pick and key views with getItemViewType and getItemId, fill them with
 * bindViewHolder, and after the descriptors are bound, styles from the database, the component's
 * style entry or a default are applied.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.LazyImageView;
import com.zentetix.framework.core.MIAImageView;
import com.zentetix.framework.core.MemCacheableImageView;
import com.zentetix.framework.core.PathManager;
import com.zentetix.framework.core.UrlsFactory;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Cell;
import com.zentetix.framework.provider.factories.HeaderFooter;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A provider built with childDataProvider true never redirects the fixed ids, and it resolves
 * templates through the HeaderFooter factory instead of the Cell factory.
 */
public class MIADataProvider {
	
	/**
	 * Descriptor "type" values are compared ignoring case in bindViewHolder to pick the binding
	 * routine; any other type leaves the target view untouched.
	 */
	private static final String TYPE_NUMBER = "number";
	private static final String TYPE_STRING = "string";
	private static final String TYPE_DATE = "date";
	private static final String TYPE_IMAGE = "image";
	private static final String TYPE_IMAGE_CDN = "image_cdn";
	private static final String TYPE_BUNDLE_IMAGE = "bundle_image";
	private static final String TYPE_CURRENCY = "currency";
	/**
	 * getItemId uses this id when a row has no uniqueid or an empty one.
	 */
	public static final String CATEGORIES_VIEW_ALL_ITEM_UNIQUE_ID = "3B9ACA01";
	
	private Activity context;
	private JSONObject model;
	private JSONArray bindings;
	private JSONObject component;
	private JSONArray styles;
	/**
	 * Starts as an empty object so a null constructor argument still leaves something for
	 * applyStyle to read; default_style has no such guard and may be null.
	 */
	private JSONObject database_style = new JSONObject();
	private JSONObject default_style = new JSONObject();
	/**
	 * getImageBinding sets this to the view it is filling; bindViewHolder declares its own local
	 * of the same name.
	 */
	private View target_view;
	private boolean childDataProvider;
	/**
	 * On a top-level provider, rows whose uniqueid is "456123" go here in getItemViewType,
	 * getItemViewTemplate and bindViewHolder. It stays null until setListHeaderDataProvider runs,
	 * and a routed call then throws, which each caller catches.
	 */
	private MIADataProvider listHeaderDataProvider;
	/**
	 * Rows whose uniqueid is "321654" go here in getItemViewType and getItemViewTemplate;
	 * bindViewHolder handles such rows itself by tinting the progress bar.
	 */
	private MIADataProvider loadMoreDataProvider;
	
	
	public MIADataProvider(Activity context, JSONObject model, JSONArray bindings, JSONObject component, JSONObject database_style, JSONObject default_style, JSONArray styles, boolean childDataProvider) {
		this.context = context;
		this.model = model;
		this.bindings = bindings;
		this.component = component;
		if (database_style != null) this.database_style = database_style;
		this.default_style = default_style;
		this.styles = styles;
		// When no bindings are passed, the model's own "bindings" array is used instead, and it
		// may still be null if the model has none.
		if ((bindings == null || bindings.length() == 0) && model != null) this.bindings = model.optJSONArray("bindings");
		this.childDataProvider = childDataProvider;
	}

	public JSONObject getDataByPosition(int position) {
		// Returns null instead of throwing when the model, its "data" array or the row is missing,
		// or when position is past the last row.
		return model != null && model.optJSONArray("data") != null && model.optJSONArray("data").length() != 0 && position <= model.optJSONArray("data").length()-1 ? model.optJSONArray("data").optJSONObject(position) : null;
	}

	public long getItemId(int position) {
		// Stays -1 when the row is missing, because the lookup below then throws into the empty
		// catch, or when the id does not parse as hexadecimal.
		long ret = -1;
		try {
			String stringId =  null;
			JSONObject item = model.optJSONArray("data").optJSONObject(position);
			if (item.has("uniqueid")) stringId = item.get("uniqueid").toString();
			if (stringId != null && stringId.length() != 0) ret = transformStringId(stringId); else ret = transformStringId(CATEGORIES_VIEW_ALL_ITEM_UNIQUE_ID);
		} catch (Exception e) {
			// no uniqueid found into the current position data item
		}
		return ret;
	}

	/* Generate long ids from string ids (e.g. MAC addresses) */
	public long transformStringId(String stringId){
		long ret;
		try {
			// Colons are dropped first, so "0A:1B" becomes "0A1B", which parses as hexadecimal
			// 0x0A1B = 2587.
			if(stringId.contains(":")) stringId = stringId.replace(":", "");
			// An id longer than 18 characters keeps only its last 12; a 20-character id keeps
			// characters 9 to 20.
			if(stringId.length() > 18) stringId = stringId.substring(stringId.length() - 12);
			Long l;
			l = Long.parseLong(stringId, 16);
			ret = l;
		}catch(Exception e){
			// Text that is not hexadecimal, or a null id, lands here and gives -1.
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	

	
	public int getItemViewType(int position) {
		int ret = 0;
		try {
			JSONObject item = getDataByPosition(position);
			String template = getItemViewTemplate(item);
			// The view type is a layout resource id, so rows that share a template share a type. A
			// missing row or an unresolved template gives 0.
			ret = getItemViewType(template, item.optString("uniqueid"));
		} catch (Exception e) {
			// no data item to display found by {position} argument
		}
		return ret;
	}
	
	public int getItemViewType(String template, String id) {
		int ret;
		try {
			// The fixed ids are routed to the helper providers only on a top-level provider; a
			// child provider resolves every template itself.
			if (!childDataProvider && id.equalsIgnoreCase("321654")) ret = loadMoreDataProvider.getItemViewType(template, id);
			else if (!childDataProvider && id.equalsIgnoreCase("456123")) ret = listHeaderDataProvider.getItemViewType(template, id);
			else if (childDataProvider) ret = Factory.of(HeaderFooter.class).getResource(template);
			else ret = Factory.of(Cell.class).getResource(template);
			
			// the requested resource doesn't belong to any cell resource group
			// it could be a simple layout resource
			if (ret <= 0) ret = context.getResources().getIdentifier(template, "layout", context.getPackageName());
		} catch (Exception e) {
			// This covers any failure, including an unset helper provider or a null id. When
			// neither factory knows the template, the layout named by the template is looked up
			// instead, and getIdentifier gives 0 if there is no such layout.
			ret = 0;
		}
		return ret;
	}
	
	public String getItemViewTemplate(int position) {
		return getItemViewTemplate(getDataByPosition(position));
	}
	
	public String getItemViewTemplate(JSONObject item) {
		String s = "";
		try {
			// On any exception, such as a null row or no matching binding, the empty string from
			// above is returned.
			if (!childDataProvider && item.optString("uniqueid").equalsIgnoreCase("321654")) s = loadMoreDataProvider.getItemViewTemplate(item);
			else if (!childDataProvider && item.optString("uniqueid").equalsIgnoreCase("456123") ) s = listHeaderDataProvider.getItemViewTemplate(item);
			else {
				// An empty binder_name selects the first binding; a name not found in the bindings
				// falls back to the model's own bindings.
				JSONObject binding = getBindingModelByName(bindings, item.optString("binder_name"));
				// optString never returns null, so this is only a non-empty test.
				s = binding.optString("template") != null && binding.optString("template").length() > 0 ? binding.optString("template") : "";
			}
		} catch (Exception e) {
			// bindings array not present or parsing could not be correctly made
		}
		return s;
	}
	
	public void bindViewHolder(View view, int position) {
		
		// view could be
		// for example a list item view
		// loaded from a layout file
		// with map id as its id
		// the map id is the value assigned to the property id of the item view and it comes from database
		if (view == null) return;
		
		// For an out-of-range position this is null. The lookups below then throw inside their try
		// blocks, binding stays null, and the method returns.
		JSONObject dataModel = getDataByPosition(position);
		
		try {
			if (!childDataProvider && dataModel.optString("uniqueid").equalsIgnoreCase("321654") ) {
				// For the load-more row only the spinner is tinted with the accent color; no
				// descriptors are bound.
				ProgressBar cell = (ProgressBar) view.findViewById(R.id.load_more_progressBar);
				cell.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(view.getResources().getColor(R.color.zentetix_color_accent), PorterDuff.Mode.SRC_IN));
				return;
			}
			else if (!childDataProvider && dataModel.optString("uniqueid").equalsIgnoreCase("456123"))  {
				// The header provider gets the same position, so it reads the row at that index
				// from its own model.
				listHeaderDataProvider.bindViewHolder(view, position);
				return;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		JSONObject binding = null;
		try {
			binding = getBindingModelByName(bindings, dataModel.optString("binder_name"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (binding == null) return;
		
		JSONArray descriptors = binding.optJSONArray("descriptor");
		
		if (descriptors == null) return;
		
		// Without a non-empty template, both the descriptors and the style step are skipped.
		String template = null;
		if (binding.optString("template") != null && binding.optString("template").length() > 0) template = binding.optString("template");
		Logger.onChannel(Channel.DEBUG, "# MIADATAPROVIDER: template requested is : " + template);
		
		
		if (template != null) {
			
			for (int i=0;i<descriptors.length();i++) {
				
				String type = descriptors.optJSONObject(i).optString("type");
				String field = descriptors.optJSONObject(i).optString("field");
				String target = descriptors.optJSONObject(i).optString("target");
				String format = descriptors.optJSONObject(i).optString("format");
				JSONObject args = descriptors.optJSONObject(i).optJSONObject("args");
				
				
				
				// A dotted field such as "address.city" is flattened: city inside the row's
				// address object is stored on the row itself under the key "address.city", so the
				// binding routines can read it with a plain opt. Only the first two segments are
				// used, and the row is changed in place, so the key stays there for later binds.
				if (field != null && field.contains(".")) {
					try {
						StringTokenizer fieldTokenizer = new StringTokenizer(field, ".");
						String jsonObjectName = fieldTokenizer.nextToken(); 
						String jsonObjectField = fieldTokenizer.nextToken();
						
						dataModel.put(field, dataModel.optJSONObject(jsonObjectName).opt(jsonObjectField));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Dotted keys in args are flattened into the row in the same way.
				if (args != null) {
					try {
						for (Iterator<String> iter = args.keys(); iter.hasNext(); ) {
						    String key = iter.next();
						    Object value = args.opt(key);
						    
							if (key != null && key.contains(".")) {
								try {
									StringTokenizer keyTokenizer = new StringTokenizer(key, ".");
									String jsonObjectName = keyTokenizer.nextToken(); 
									String jsonObjectKey = keyTokenizer.nextToken();
									
									dataModel.put(key, dataModel.optJSONObject(jsonObjectName).opt(jsonObjectKey));
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				// now the view is attached to its container and its container contains target views
				// each target view is linked to one descriptor (or more)
				// so from a descriptor I can find a view into its parent view using the "target" property
				
				View target_view = view.findViewWithTag(target);
				
				// if no view carries the target as its tag,
				// the target is looked up as a resource id
				
				if (target_view == null) {
					// The fallback treats target as an id resource name in the app's package. A
					// target that is neither a tag nor an id name leaves target_view null, and the
					// descriptor is skipped.
					int viewId = context.getApplicationContext().getResources().getIdentifier(target, "id", context.getPackageName());
					target_view = view.findViewById(viewId);
				}
				
				if (target_view != null) {
					try {
						// A descriptor whose args carry type "distance" goes to the number routine
						// whatever its own type. getNumberBinding itself adds the Km formatting
						// only when the field is named "distance".
						if (type.compareToIgnoreCase(TYPE_NUMBER) == 0 || (args != null && args.has("type") && args.optString("type") != null && args.optString("type").equalsIgnoreCase("distance"))) 		getNumberBinding(dataModel, field, target_view);
						else if (type.compareToIgnoreCase(TYPE_STRING) == 0) 	getStringBinding(dataModel, args, field, target_view);
						else if (type.compareToIgnoreCase(TYPE_DATE) == 0) 		getDateBinding(dataModel, args, field, format, target_view);
						else if (type.compareToIgnoreCase(TYPE_IMAGE) == 0 || type.compareToIgnoreCase(TYPE_IMAGE_CDN) == 0 || type.compareToIgnoreCase(TYPE_BUNDLE_IMAGE) == 0) 	getImageBinding(dataModel, args, type, field, target_view);
						else if (type.compareToIgnoreCase(TYPE_CURRENCY) == 0) 	getCurrencyBinding(dataModel, args, type, field, target_view);
					} catch (Exception e) {
						// A failing descriptor is logged and the loop goes on, so the other fields
						// of the row are still bound.
						e.printStackTrace();
					}
				}
			}
			
			// style application procedure
			JSONObject rules = new JSONObject();
			
			// if $styles is null it could be because it has not been passed to MIADataProvider through constructor
			if (styles == null || styles.length() == 0) {
				// set styles to $model
				styles = model.optJSONArray("styles");
			}
			// When no styles were supplied, the model's "styles" array has already been copied
			// into the field, so later binds and the view-model messages carry it too. The
			// component uid and the template select one style entry, and its "rules" object is
			// used.
			JSONObject style = null;
			
			try {
				style = Utils.getStyle(component.optString("uid"), template, styles);
				rules = style.optJSONObject("rules");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// A missing style entry, a null component or a style without rules all fall through to
			// default_style. database_style is applied first and the selected rules second, so the
			// rules are applied last.
			if (rules == null || rules.length() == 0) rules = default_style;
			applyStyle(database_style, view);
			applyStyle(rules, view);
		}
		
	}
	
	/**
	 * method that allows to
	 * apply style to a subview
	 * of current view
	 * 
	 * the "#" key applies the rule
	 * to the box view, if any,
	 * or to the view itself
	 * @param rules the rules to be applied
	 * @param view the view to reach&apply rules to
	 */
	
	private void applyStyle(JSONObject rules, View view) {
		// Null or empty rules leave the view as it is.
		if (rules == null || rules.length() <= 0) return;
		
		
		
		
		for (Iterator<String> iter = rules.keys(); iter.hasNext(); ) {
		    String key = iter.next();
		    // A value that is not a JSON object reaches MIAStyler as null.
		    JSONObject rule = rules.optJSONObject(key);
		    
		    if (key != null && key.equalsIgnoreCase("#")) {
		    	if(view.findViewWithTag("boxView") != null) MIAStyler.bindStyle(context, view.findViewWithTag("boxView"), rule);
	    		else MIAStyler.bindStyle(context, view, rule);
		    }
		    else
		    {
		    	// findViewWithTag returns the first view carrying the tag, so when two views share
		    	// a tag only one of them is styled.
		    	View view_child = view.findViewWithTag(key);
                MIAStyler.bindStyle(context, view_child, rule);
		    }
		}
	}
	
	private void getStringBinding(JSONObject dataModel, JSONObject args, String field, View target_view) {
		String fieldValue = "";
		// Only string values are taken; a number or an object in the field leaves the value empty,
		// so the default applies.
		if (dataModel.opt(field) instanceof String) {
			if (dataModel.opt(field) != null && dataModel.optString(field).length() > 0) {
				fieldValue = dataModel.optString(field);
			}
		}
		
		if (args != null) if (args.opt("default") != null && args.optString("default").length() > 0) {
			if (fieldValue == null || fieldValue.length() == 0)	fieldValue = args.optString("default");
		}
		
		// A string under the same field name in args.data replaces the row value, even a non-empty
		// one.
		if (args != null && args.has("data")) {
			JSONObject data = args.optJSONObject("data");
			if (data != null && data.has(field) && data.opt(field) instanceof String) {
				fieldValue = data.optString(field);
			}
		}
		
		String squidValue = fieldValue;
		// A squid value is resolved with MIASquid.get; if that gives null or the same text back,
		// MIASquid.getContext is tried instead.
		if (MIASquid.isSquid(squidValue)) {
			fieldValue = MIASquid.get(context, squidValue);
			if (fieldValue == null || fieldValue.equalsIgnoreCase(squidValue)) {
				fieldValue = MIASquid.getContext(context, squidValue);
			}
		}
		
		// For an "icon" field, the length of the value picks the Utils converter, and a
		// 5-character value drops its first character before the same conversion used for 4
		// characters. The result goes through Html.fromHtml, so any HTML entities it holds are
		// decoded to characters. Other lengths are left as they are.
		if (field.equalsIgnoreCase("icon")) {
			if (fieldValue.length() == 3) {
				fieldValue = Utils.getIconChars(fieldValue);
				fieldValue = Html.fromHtml(fieldValue).toString();
			}
			else if (fieldValue.length() == 4) {
				fieldValue = Utils.getIconCharacter(fieldValue);
				fieldValue = Html.fromHtml(fieldValue).toString();
			}
			else if (fieldValue.length() == 5) {
				fieldValue = Utils.getIconCharacter(fieldValue.substring(1));
				fieldValue = Html.fromHtml(fieldValue).toString();
			}
			else if (fieldValue.length() == 6) {
				fieldValue = Utils.getIconChar(fieldValue);
				fieldValue = Html.fromHtml(fieldValue).toString();
			}
		}
		
		// This second default pass catches values emptied by squid resolution or icon conversion,
		// the literal text "null", and squids that stayed unresolved.
		if (fieldValue == null || fieldValue.equalsIgnoreCase("") || fieldValue.length() == 0 || MIASquid.isSquid(fieldValue) || fieldValue.equalsIgnoreCase("null")) {
			if (args != null) if (args.opt("default") != null && args.optString("default").length() > 0) {
				fieldValue = args.optString("default");
			}
		}
		
		// localize and uppercase are numeric flags: "1" turns one on, while "0" or no flag leaves
		// it off. Text such as "yes" makes Float.parseFloat throw, and the catch in bindViewHolder
		// logs it with the view left as it was. When localize is on, localize and then localizeRaw
		// both run.
		if (Float.parseFloat(args != null && args.opt("localize") != null ? args.optString("localize") : "0") != 0)	fieldValue = StringUtils.localize(context, fieldValue);
		if (Float.parseFloat(args != null && args.opt("localize") != null ? args.optString("localize") : "0") != 0) fieldValue = StringUtils.localizeRaw(context, fieldValue);
		if (Float.parseFloat(args != null && args.opt("uppercase") != null ? args.optString("uppercase") : "0") != 0) fieldValue = fieldValue.toUpperCase();
		
		// An empty result hides the view and clears its text; a non-empty result is shown only if
		// the target is a TextView.
		if (fieldValue != null && fieldValue.length() == 0 ) {
			target_view.setVisibility(View.GONE);
			((TextView) target_view).setText(null);
		}
		else {
			if (target_view instanceof TextView) {
				target_view.setVisibility(View.VISIBLE);
				((TextView) target_view).setText(fieldValue);
			}
		}
	}
	
	private void getNumberBinding(JSONObject dataModel, String field, View target_view) {
		if (target_view instanceof TextView) {
			String fieldValue = "";  // fieldValue = 0 is not real data
			// The value is parsed as a float and truncated, so "12.7" shows "12"; a missing or
			// unparseable value shows "0".
			if (field.equals("required_points")) {
				int value = 0;
				try {
					value = (int) Float.parseFloat(dataModel.optString(field));
				} catch (Exception e) {
					e.printStackTrace();
				}
				fieldValue += value;
			}
			else {
				// Numeric types are truncated to int, so a Double 3.9 shows "3". Booleans and
				// objects leave the value empty and hide the view.
				if (dataModel.opt(field) instanceof String) fieldValue = dataModel.optString(field);
				if (dataModel.opt(field) instanceof Integer) {
					Integer val_d = dataModel.optInt(field);
					fieldValue = String.valueOf(val_d.intValue());
				}
				if (dataModel.opt(field) instanceof Double) {
					Double val_d = dataModel.optDouble(field);
					fieldValue = String.valueOf(val_d.intValue());
				}
				if (dataModel.opt(field) instanceof Long) {
					Long val_d = dataModel.optLong(field);
					fieldValue = String.valueOf(val_d.intValue());
				}
			}
			
			String squidValue = fieldValue;
			if (MIASquid.isSquid(squidValue)) {
				fieldValue = MIASquid.get(context, squidValue);
				if (fieldValue == null || fieldValue.equalsIgnoreCase(squidValue)) {
					fieldValue = MIASquid.getContext(context, squidValue);
				}
			}
			
			// Spaces are read as decimal points, so "1 5" parses as 1.5 and shows "1.50 Km".
			// DecimalFormat follows the default locale, which is why both "0.00 Km" and "0,00 Km"
			// count as zero. Zero, empty and unparseable values end as null and hide the view.
			if (field.equals("distance")) {
				if (fieldValue == null || fieldValue.equalsIgnoreCase("") || fieldValue.length() == 0) fieldValue = "0.00";
				try {
					double raw = Double.parseDouble(fieldValue.trim().replace(" ", "."));
				    DecimalFormat df = new DecimalFormat("0.00");
				    fieldValue = df.format(raw)+" Km";
				    if (fieldValue.equalsIgnoreCase("0.00 Km") || fieldValue.equalsIgnoreCase("0,00 Km")) fieldValue = null;
				} catch (Exception e) {
					fieldValue = null;
				}
				Logger.onChannel(Channel.DEBUG, "# FOUND DISTANCE : " + dataModel.opt(field) + ", PARSED LIKE : " + fieldValue);
			}
			if (fieldValue == null || fieldValue.length() == 0) target_view.setVisibility(View.GONE);
			else {
				target_view.setVisibility(View.VISIBLE);
				((TextView) target_view).setText(fieldValue);
			}
		}
	}
	
	private void getDateBinding(JSONObject dataModel, JSONObject args, String field, String format, View target_view1) {
		// input_format from args replaces the descriptor format only when that format is empty or
		// a single character.
		if (args != null && args.has("input_format") && args.opt("input_format") != null && (format == null || format.length() <= 1)) format = args.optString("input_format");
		if (target_view1 instanceof TextView) {
			// Numbers and numeric strings are taken as seconds since the epoch. A non-numeric
			// string is kept in val_s and read as a yyyy-MM-dd date. Other types keep 0, which
			// formats as the epoch instant.
			Long fieldValue = 0L;
			String val_s = null;
			Object val = dataModel.opt(field);
			if (val instanceof String) {
				try {
					fieldValue = Long.parseLong(dataModel.optString(field));
				} catch (Exception e) {
					e.printStackTrace();
					val_s = dataModel.optString(field);
				}
			} else if (val instanceof Long || val instanceof Integer)
				fieldValue = ((Number) val).longValue();
			else if (val instanceof Double) {
				Double val_d = (Double) val;
				fieldValue = val_d.longValue();
			} else
				try {
					throw new Exception("Value of '" + field + "' not castable to String or null");
				} catch (Exception e) {
					e.printStackTrace();
				}
			// "Y" becomes "y" because in SimpleDateFormat "Y" is the week year, which can differ
			// from the calendar year near the year's end.
			SimpleDateFormat sdf = new SimpleDateFormat(format.replace("Y", "y"), LocaleUtils.getInstance().getLocale(context));
			if (val_s != null) {
				try {
					// Text is parsed as yyyy-MM-dd and formatted again in the requested pattern;
					// if parsing fails, the raw text is shown as it is.
					sdf = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getInstance().getLocale(context));
					Date parse = sdf.parse(val_s);
					sdf = new SimpleDateFormat(format.replace("Y", "y"), LocaleUtils.getInstance().getLocale(context));
					val_s = sdf.format(parse);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else {
				Calendar calendar = Calendar.getInstance(LocaleUtils.getInstance()
						.getLocale(context));
				// Seconds are scaled to milliseconds, so 60 becomes 60000.
				calendar.setTimeInMillis(fieldValue * 1000);
				val_s = sdf.format(calendar.getTime());
			}
			if (args != null && args.has("string_format") && args.opt("string_format") != null) {
				try {
					// "_%@" is stripped from the key before localizing, and then "%@" in the
					// localized text is replaced by the date; a key "label_%@" becomes "label",
					// whose text "Until %@" would show "Until " followed by the date.
					String string_format = args.optString("string_format").replace("_%@", "");
					val_s = StringUtils.localize(context, string_format).replace("%@", val_s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			((TextView) target_view1).setText(val_s);
		}
	}
	
	private void getImageBinding(JSONObject dataModel, JSONObject args, String type, String field, View t_v) {
		
		// The drawable is cleared first, so a reused view shows nothing from its previous row
		// while the new image loads.
		if (t_v instanceof ImageView) ((ImageView) t_v).setImageDrawable(null);
		
		target_view = t_v;
		String fieldValue = "";
		String placeHolderPath = "";
		String placeholder = "";
		// Without args, both scale bounds are the display width, giving a square target.
		int scaleWidth = Utils.getDisplayWidth(context);
		int scaleHeight = Utils.getDisplayWidth(context);
		
		if (args != null) {
			
			// With args, the scaleType pattern sets both bounds through Utils, the image directory
			// becomes the placeholder folder, and the placeholder comes from "placeholder" or else
			// "default".
			String pattern = Utils.parseObjectToString(args.opt("scaleType"));
			placeHolderPath = PathManager.getInstance(context).getImgDir();
			if (args.opt("placeholder") != null) placeholder = (String) args.opt("placeholder");
			else if (args.opt("default") != null) placeholder = args.optString("default");	// can be url (for cdn placeholder) or local resource
			else placeholder = "";
			
			
			scaleWidth = Utils.getScaleWidth(context, pattern);
			scaleHeight = Utils.getScaleHeight(context, pattern);
		
		}
		
		if (dataModel.opt(field) instanceof String) {
			
			fieldValue = dataModel.optString(field);
			// optString never returns null, so the args.data fallback runs when the row value is
			// empty and args holds "data". A non-string row value leaves fieldValue empty.
			if (fieldValue == null || fieldValue.length() == 0 && args != null && args.has("data")) {
				JSONObject data = args.optJSONObject("data");
				if (data != null && data.has(field) && data.opt(field) instanceof String) {
					fieldValue = data.optString(field);
				}
			}
		}
		
		
		if (fieldValue != null && type.compareToIgnoreCase(TYPE_IMAGE_CDN) == 0) {
			
			// Even an empty value is passed to UrlsFactory, and the URL is sized by the scale
			// bounds.
			fieldValue = UrlsFactory.getCdnUrl(fieldValue, scaleWidth, scaleHeight);
			
		}
		
		if (target_view instanceof MIAImageView) {
			
			MIAImageView.Options opt = null;
			// Options are built only for a non-empty source with positive bounds; otherwise
			// loadImage gets null options. With no placeholder given, a top-level provider uses
			// the bundled placeholder_img drawable, and a child provider sets none.
			if (fieldValue != null && fieldValue.length() > 0 && scaleWidth > 0 && scaleHeight > 0) {
				
				opt = MIAImageView.Options.getInstance();
				opt.fixedWidth = scaleWidth;
				opt.fixedHeight = scaleHeight;
				if (!childDataProvider) opt.placeholder = placeholder != null && placeholder.length() > 0 ? placeholder : R.drawable.placeholder_img;
				else if (placeholder != null && placeholder.length() > 0) opt.placeholder = placeholder;
				
			}
			((MIAImageView) target_view).setShouldUseApplicationDefault(!childDataProvider);
			((MIAImageView) target_view).loadImage(fieldValue, placeholder, opt);
			
		}
		else if (target_view instanceof LazyImageView) {
			
			// A placeholder directory and name take priority and trigger a load even for an empty
			// source; without them, an empty source hides the view.
			if (placeHolderPath != null && placeHolderPath.length() > 0 && placeholder != null && placeholder.length() > 0) {
				target_view.setVisibility(View.VISIBLE);
				((LazyImageView) target_view).loadImage(fieldValue, true, placeHolderPath + "/" + placeholder);
			}
			else if (fieldValue != null && fieldValue.length() > 0) {
				target_view.setVisibility(View.VISIBLE);
				((LazyImageView) target_view).loadImage(fieldValue, true);
			} else {
				target_view.setVisibility(View.GONE);
			}
			
		}
		else if (target_view instanceof MemCacheableImageView) {
			
			// Only a non-empty source is loaded; image views of other kinds are only cleared
			// above.
			if (fieldValue != null && fieldValue.length() > 0) {
				target_view.setVisibility(View.VISIBLE);
				((MemCacheableImageView) target_view).loadImage(fieldValue, true, null);
			} else {
				target_view.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	private void getCurrencyBinding(JSONObject dataModel, JSONObject args, String type, String field, View target_view1) {
		String fieldValue = "";
		if (target_view1 instanceof TextView) {
			Object ret;
			
			ret = dataModel.opt(field);
			// A Gson map of currency code to amount, such as {"EUR": 12}, becomes "12 €". An
			// unlisted code leaves a trailing space after the amount, and with several entries the
			// last one wins.
			if(ret instanceof LinkedTreeMap) {
				LinkedTreeMap<String, Object> ltm = (LinkedTreeMap<String, Object>)ret;
				for(Map.Entry<String, Object> entry: ltm.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					fieldValue = value+" "+(key.equalsIgnoreCase("EUR") ? "€" : (key.equalsIgnoreCase("USD") ? "$" : (key.equalsIgnoreCase("GBP") ? "£" : (key.equalsIgnoreCase("NOK") ? "kr" : (key.equalsIgnoreCase("RON") ? "L" : (key.equalsIgnoreCase("WON") ? "₩" : (key.equalsIgnoreCase("CHF") ? "Fr." : "")))))));
				}
			}
			
			// The checks run one after another, and a matching type overwrites fieldValue. Strings
			// are shown as they are, and doubles and integers are truncated, so 12.99 shows "12";
			// a Long matches none of the checks and hides the view.
			if (ret instanceof String) fieldValue = dataModel.optString(field);
			if (ret instanceof Double || ret instanceof Integer) {
				Double val_d = dataModel.optDouble(field);
				fieldValue = String.valueOf(val_d.intValue());
			}
			// An org.json object is mapped the same way as the Gson map above.
			if (ret instanceof JSONObject) {
				JSONObject val_h = dataModel.optJSONObject(field);
				for (Iterator<String> iter = val_h.keys(); iter.hasNext(); ) {
				    String key = iter.next(); Object value = val_h.opt(key);
				    fieldValue = value+" "+(key.equalsIgnoreCase("EUR") ? "€" : (key.equalsIgnoreCase("USD") ? "$" : (key.equalsIgnoreCase("GBP") ? "£" : (key.equalsIgnoreCase("NOK") ? "kr" : (key.equalsIgnoreCase("RON") ? "L" : (key.equalsIgnoreCase("WON") ? "₩" : (key.equalsIgnoreCase("CHF") ? "Fr." : "")))))));
				}
			}
			
			if (fieldValue == null || fieldValue.length() == 0) target_view1.setVisibility(View.GONE);
			else {
				target_view1.setVisibility(View.VISIBLE);
				TextView target_view2;
				target_view2 = (TextView) target_view1;
				((TextView) target_view2).setText(fieldValue);
			}
		}
	}
	
	/**
	 * this method alerts viewModel that
	 * one view has been created, passing
	 * the styles and bindings along
	 * 
	 * @param view
	 * @param messageDispatcher
	 * @param uid
	 */
	
	public View createViewModel(View view, MIADispatcher messageDispatcher, String uid) {
		
		// The dispatcher's reply for the uid is cast to View, so a handler that returns any other
		// type makes this call throw ClassCastException.
		JSONObject data = new JSONObject();
		
		try {
			data.put("styles", styles);
			data.put("bindings", bindings);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MessageModel messageModel = new MessageModel(view, data, "onCreateViewModel");
		return (View) messageDispatcher.dispatchMessageByComponentId(uid, messageModel);
	}
	
	/**
	 * this method alerts viewModel that
	 * one view has been requested and now
	 * viewModel has to know which data
	 * to bind following static rules
	 * defined or positioning the view (e.g.
	 * styling)
	 * 
	 * @param position
	 * @param view
	 * @param messageDispatcher
	 * @param uid
	 */
	
	public void bindViewModel(int position, View view, MIADispatcher messageDispatcher, String uid) {
		
		// The whole model goes with the position, not just one row, so the handler picks the row
		// itself.
		JSONObject data = new JSONObject();
		
		try {
			data.put("data", model);
			data.put("styles", styles);
			data.put("bindings", bindings);
			data.put("position", position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MessageModel messageModel = new MessageModel(view, data, "onBindViewModel");
		messageDispatcher.dispatchMessageByComponentId(uid, messageModel);
	}
	
	private JSONObject getBindingModelByName(JSONArray bindings, String name) {
		if (bindings == null) {
			return getBindingModelFromDataSource(name);
		}
		
		if (bindings.length() == 0) {
			return getBindingModelFromDataSource(name);
		}
		
		
		// An empty name selects the first binding; if no name matches, the model's own bindings
		// are searched.
		if (name == null || name.length() == 0)	return bindings.optJSONObject(0);
		
		for (int i=0; i<bindings.length(); i++) {
			// A non-object element makes optJSONObject return null and this line throw, and the
			// callers catch that.
			if (bindings.optJSONObject(i).optString("name").equalsIgnoreCase(name)) return bindings.optJSONObject(i);
		}
		
		return getBindingModelFromDataSource(name);
	}
	
	private JSONObject getBindingModelFromDataSource(String name) {
		
		// A null result makes bindViewHolder return without binding and makes getItemViewTemplate
		// fall back to the empty string.
		if (model == null || model.optJSONArray("bindings") == null || model.optJSONArray("bindings").length() == 0) return null;
		
		if (name == null || name.length() == 0)	return model.optJSONArray("bindings").optJSONObject(0);
		
		for (int i=0; i<model.optJSONArray("bindings").length(); i++) {
			if (model.optJSONArray("bindings").optJSONObject(i).optString("name").compareToIgnoreCase(name) == 0) return model.optJSONArray("bindings").optJSONObject(i);
		}
		
		return null;
	}
	
	/**
	 * @param listHeaderDataProvider the listHeaderDataProvider to set
	 */
	public void setListHeaderDataProvider(MIADataProvider listHeaderDataProvider) {
		// On a top-level provider this must be set before rows with the header id are bound or
		// typed.
		this.listHeaderDataProvider = listHeaderDataProvider;
	}

	/**
	 * @param loadMoreDataProvider the loadMoreDataProvider to set
	 */
	public void setLoadMoreDataProvider(MIADataProvider loadMoreDataProvider) {
		// On a top-level provider this must be set before rows with the load-more id are typed.
		this.loadMoreDataProvider = loadMoreDataProvider;
	}
	
	
	/**
	 * getters and setters
	 */

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		// Later resource lookups, squid resolution and styling use this activity.
		this.context = context;
	}

	public JSONObject getModel() {
		return model;
	}

	public void setModel(JSONObject model) {
		// This replaces the data rows and the fallback bindings source; the bindings field is not
		// refreshed from the new model.
		this.model = model;
	}

	public JSONArray getBindings() {
		return bindings;
	}

	public void setBindings(JSONArray bindings) {
		// A null or empty array sends every binding lookup to the model's own bindings.
		this.bindings = bindings;
	}

	public JSONObject getComponent() {
		return component;
	}

	public void setComponent(JSONObject component) {
		this.component = component;
	}

	public JSONArray getStyles() {
		return styles;
	}

	public void setStyles(JSONArray styles) {
		// Null or empty styles make the next bindViewHolder copy the model's styles into this
		// field.
		this.styles = styles;
	}

	
	
	
}
