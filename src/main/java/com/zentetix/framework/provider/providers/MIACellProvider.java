/*
 * Supplies Cell with a fixed table from lowercase template names to layout resource ids. The table
 * is one static map built once with double-brace initialization. Every instance hands that same
 * map to Provider, so changing it affects all instances. Keys are stored lowercase to match the
 * lowercased keys Factory passes in, though matching ignores case anyway.
 */
package com.zentetix.framework.provider.providers;

import com.zentetix.framework.R;
import com.zentetix.framework.provider.Provider;

import java.util.HashMap;

public class MIACellProvider extends Provider {

	private static HashMap<String, Integer> values = new HashMap<String, Integer>() {{
		// Entries stored as -1 are found, but Cell.getResource returns -1 for them exactly as for
		// an absent key, so callers cannot tell the two cases apart.
		put("bloggridcell", 						-1);
		put("eventsgridcell", 						-1);
		put("mcommerceratinggridcell", 				-1);
		put("collectiontmplv0", 					R.layout.collectiontmplv0);
		put("collectiontmplv1", 					R.layout.collectiontmplv1);
		put("collectiontmplv2", 					R.layout.collectiontmplv2);
		put("collectiontmplv3", 					-1);
		put("collectiontmplv4", 					-1);
		put("collectiontmplv5", 					-1);
		put("collectiontmplv6", 					R.layout.collectiontmplv6);
		put("collectiontmplv7", 					-1);
		put("collectiontmplv8", 					R.layout.collectiontmplv8);
		put("collectiontmplv9", 					-1);
		put("collectiontmplv10", 					-1);
		put("collectiontmplv11", 					-1);
		put("miatmplcovericon", 					R.layout.miatmplcovericon);
		put("miawindowcell", 						R.layout.miawindowcell);
		put("tiletmplvr0", 							-1);
		// Keys need not match the layout name: tiletmplvr1 resolves to R.layout.tile_tmpl_1, so
		// always look up by the key string, not the resource name.
		put("tiletmplvr1", 							R.layout.tile_tmpl_1);
		put("tiletmplvr3", 							R.layout.tile_tmpl_3);
		put("miaphotofeedcell", 					-1);
		put("miasamplefeedcell", 					-1);
		put("miaproductcollectioncartcelltmpl0", 	R.layout.miaproductcollectioncartcelltmpl0);
		put("miaproductcollectioncartcelltmpl1", 	R.layout.miaproductcollectioncartcelltmpl1);
		put("miaproductimagecell", 					-1);
		// This key carries a tmpl0 suffix that its layout name lacks; lookups go by the key.
		put("miaratingcollectioncelltmpl0", 		R.layout.miaratingcollectioncell);
		put("miacollectionimagecell", 				-1);
		put("miacategorycellicontemplate", 			R.layout.miacategorycellicontemplate);
		put("miacategorycelltemplate", 				R.layout.miacategorycelltemplate);
		put("collectionpricecell", 					-1);
		put("celltmpl5", 							-1);
		put("celltmplbase", 						R.layout.celltmplbase);
		put("celltmpldatepick0", 					-1);
		put("celltmplhr0", 							R.layout.celltmplhr0);
		put("celltmplhr1", 							-1);
		put("celltmplhr3", 							-1);
		put("celltmplhr4", 							R.layout.celltmplhr4);
		put("celltmplhr5", 							R.layout.celltmplhr5);
		put("celltmplhr6", 							-1);
		put("celltmplhr7", 							R.layout.celltmplhr7);
		put("celltmplhr8", 							R.layout.celltmplhr8);
		put("celltmplhr9", 							-1);
		put("celltmplhr10", 						-1);
		put("celltmplhr11", 						R.layout.celltmplhr11);
		put("celltmplsheet0", 						-1);
		put("celltmplsimplelist", 					R.layout.celltmplsimplelist);
		put("leftdatecelltmpl", 					R.layout.leftdatecelltmpl);
		put("miagiftdeliverycell", 					-1);
		put("miapoitmplcell", 						R.layout.miapoitmplcell);
		put("miaproductcartcelltmpl0", 				-1);
		put("miaratingcelltmpl1", 					R.layout.miaratingcelltmpl1);
		put("categorytableviewcell", 				-1);
		put("miabasictableviewcell", 				R.layout.miabasictableviewcell);
		put("tablepricecell", 						R.layout.tablepricecell);
		put("miainfoviewtmpl0", 					R.layout.miainfoviewtmpl0);
	}};
	
	public MIACellProvider() {
		super(values);
	}
}
