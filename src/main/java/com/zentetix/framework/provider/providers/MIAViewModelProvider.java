/*
 * Maps view-model names to MIABaseViewModel subclasses for Provider; only product_cart has a
 * class, and every other key maps to null.
 */
package com.zentetix.framework.provider.providers;

import com.zentetix.framework.components.viewmodels.MIABaseViewModel;
import com.zentetix.framework.components.viewmodels.MIAProductCartViewModel;
import com.zentetix.framework.provider.Provider;

import java.util.HashMap;

public class MIAViewModelProvider extends Provider {

	private static HashMap<String, Class<? extends MIABaseViewModel>> values = new HashMap<String, Class<? extends MIABaseViewModel>>() {
		{
			// HashMap accepts null values, so a get on these keys returns null just as it does for
			// an unknown key. Only containsKey tells the two apart.
			put("booking_log", null);
			put("product_cart", MIAProductCartViewModel.class);
			
			put("mia.content_ratings_list", null);			

			put("feed_listitems", null);
			put("related_products_listitems", null);
			put("gallery_listitems", null);
			put("ratings_listitems", null);
			put("ratings_collection_listitems", null);
			put("mcommerce_rating_listitems", null);
			put("poi_listitems", null);
			put("blog_listitems", null);
			put("loyalty_listitems", null);
		}
	};

	public MIAViewModelProvider() {
		super(values);
	}
}
