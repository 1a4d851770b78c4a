/*
 * Supplies Component with a fixed table from string keys to component classes, not instances;
 * Component.getComponent creates a new object from the class on each call. The map is static,
 * built once with double-brace initialization, and shared by reference with every instance through
 * the Provider constructor. Lookup scans the entries linearly and compares whole keys ignoring
 * case. The dots and underscores inside a key therefore carry no structure in code, and a key such
 * as mia.list matches only that exact string. Keys come in two styles, with and without a mia.
 * prefix, and callers must use the style listed.
 */
package com.zentetix.framework.provider.providers;

import com.zentetix.framework.components.MIAAcceptRulesComponent;
import com.zentetix.framework.components.MIAAlertViewComponent;
import com.zentetix.framework.components.MIAAnimateToolbarComponent;
import com.zentetix.framework.components.MIAAuthenticationComponent;
import com.zentetix.framework.components.MIABang;
import com.zentetix.framework.components.MIABannerComponent;
import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIACategoryCursorComponent;
import com.zentetix.framework.components.MIACategoryFilter;
import com.zentetix.framework.components.MIACodeComponent;
import com.zentetix.framework.components.MIACodeReaderComponent;
import com.zentetix.framework.components.MIACodeScannerComponent;
import com.zentetix.framework.components.MIAConfirmButtonComponent;
import com.zentetix.framework.components.MIAContainerBuilderComponent;
import com.zentetix.framework.components.MIAContainerEvents;
import com.zentetix.framework.components.MIAContainerLoader;
import com.zentetix.framework.components.MIAContainerResumeComponent;
import com.zentetix.framework.components.MIAContextAdapterComponent;
import com.zentetix.framework.components.MIAContextComponent;
import com.zentetix.framework.components.MIAControllerHost;
import com.zentetix.framework.components.MIADataSenderTmpl1;
import com.zentetix.framework.components.MIADataSource;
import com.zentetix.framework.components.MIADataSourceFilter;
import com.zentetix.framework.components.MIADemux;
import com.zentetix.framework.components.MIADetailSegueComponent;
import com.zentetix.framework.components.MIADictionaryManager;
import com.zentetix.framework.components.MIADismissSegue;
import com.zentetix.framework.components.MIAErrorDecoder;
import com.zentetix.framework.components.MIAErrorViewComponent;
import com.zentetix.framework.components.MIAFavorites;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.components.MIAHTTPCodeComponent;
import com.zentetix.framework.components.MIAHttpRequest;
import com.zentetix.framework.components.MIAIconTextComponent;
import com.zentetix.framework.components.MIAIf;
import com.zentetix.framework.components.MIAImageLoaderComponent;
import com.zentetix.framework.components.MIAImageViewComponent;
import com.zentetix.framework.components.MIAInfoViewComponent;
import com.zentetix.framework.components.MIAList;
import com.zentetix.framework.components.MIAListSorter;
import com.zentetix.framework.components.MIALoadMoreComponent;
import com.zentetix.framework.components.MIALoadingDialogComponent;
import com.zentetix.framework.components.MIALocationComponent;
import com.zentetix.framework.components.MIALocationServices;
import com.zentetix.framework.components.MIALog;
import com.zentetix.framework.components.MIALoyaltyDataComponent;
import com.zentetix.framework.components.MIALoyaltyDetailProductComponent;
import com.zentetix.framework.components.MIAMapAnnotationsManager;
import com.zentetix.framework.components.MIAMux;
import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.MIANoDataViewComponent;
import com.zentetix.framework.components.MIANumberValidator;
import com.zentetix.framework.components.MIAOfflineCacheComponent;
import com.zentetix.framework.components.MIAPagerComponent;
import com.zentetix.framework.components.MIAPagerIndicatorComponent;
import com.zentetix.framework.components.MIAProductCartComponent;
import com.zentetix.framework.components.MIAProfileViewComponent;
import com.zentetix.framework.components.MIAPullToRefreshComponent;
import com.zentetix.framework.components.MIARecyclerViewComponent;
import com.zentetix.framework.components.MIARecyclerViewHeaderComponent;
import com.zentetix.framework.components.MIASearchComponent;
import com.zentetix.framework.components.MIASegueRouterComponent;
import com.zentetix.framework.components.MIASegueToInstanceComponent;
import com.zentetix.framework.components.MIASimpleImageComponent;
import com.zentetix.framework.components.MIASimpleMapComponent;
import com.zentetix.framework.components.MIASimpleTextComponent;
import com.zentetix.framework.components.MIASplitView;
import com.zentetix.framework.components.MIASquidComponent;
import com.zentetix.framework.components.MIAStandAloneHeaderComponent;
import com.zentetix.framework.components.MIAStringValidatorComponent;
import com.zentetix.framework.components.MIAStruct;
import com.zentetix.framework.components.MIASummaryComponent;
import com.zentetix.framework.components.MIAToolbarComponent;
import com.zentetix.framework.components.MIAUIControlComponent;
import com.zentetix.framework.components.MIAUILabelComponent;
import com.zentetix.framework.components.MIAUrlScheme;
import com.zentetix.framework.components.MIAValue;
import com.zentetix.framework.components.MIAViewModelComponent;
import com.zentetix.framework.components.MIAWebActionComponent;
import com.zentetix.framework.components.MIAWebViewComponent;
import com.zentetix.framework.provider.Provider;

import java.util.HashMap;

public class MIAComponentProvider extends Provider {

	/**
	 * The generic type makes each value a subclass of MIABaseComponent at compile time. Component
	 * later instantiates the value with its no-arg constructor, so a class without one makes
	 * getComponent return null.
	 */
	private static HashMap<String, Class<? extends MIABaseComponent>> values = new HashMap<String, Class<? extends MIABaseComponent>>() {
		{
			// Keys name a role, not the class: list_view resolves to MIARecyclerViewComponent.
			// Renaming a class leaves its key untouched, while renaming a key makes any lookup by
			// the old string return null.
			put("list_view",					MIARecyclerViewComponent.class);
			// map_view resolves to MIALocationComponent, while simple_map further down resolves to
			// MIASimpleMapComponent; these are separate keys with separate classes.
			put("map_view",						MIALocationComponent.class);
			put("web_view",						MIAWebViewComponent.class);
			put("banner_ad",					MIABannerComponent.class);
			put("icon_text",					MIAIconTextComponent.class);
			put("detail_product",				MIALoyaltyDetailProductComponent.class);
			put("disclaimer",					MIAAcceptRulesComponent.class);
			put("confirm_button",				MIAConfirmButtonComponent.class);
			put("profile_view",					MIAProfileViewComponent.class);
			// controller_pager_component and segmented_pager_navigator resolve to
			// MIAPagerComponent and MIAPagerIndicatorComponent respectively.
			put("controller_pager_component",	MIAPagerComponent.class);
			put("segmented_pager_navigator",	MIAPagerIndicatorComponent.class);
			put("code_view",					MIACodeComponent.class);
			put("summary_view",					MIASummaryComponent.class);
			put("form_component",				MIAFormComponent.class);
			put("simple_image",					MIASimpleImageComponent.class);
			put("simple_label",					MIASimpleTextComponent.class);
			put("simple_map",					MIASimpleMapComponent.class);
			put("std_navbar_styler",			MIANavBarComponent.class);
			put("list_pull_refresh",			MIAPullToRefreshComponent.class);
			// The mia. prefix is simply part of the string; an unprefixed no_data_director would
			// return null because no entry matches it.
			put("mia.no_data_director",			MIANoDataViewComponent.class);
			put("mia.uicontrol",				MIAUIControlComponent.class);
			put("mia.image_view",				MIAImageViewComponent.class);
			put("mia.ui.label",					MIAUILabelComponent.class);
			put("mia.split_view",				MIASplitView.class);
			put("mia.sender_data_tmpl1",		MIADataSenderTmpl1.class);
			put("segue_router",					MIASegueRouterComponent.class);
			put("data_source",					MIADataSource.class);
			put("mia.list",						MIAList.class);
			put("detail_segue",					MIADetailSegueComponent.class);
			put("error_view",					MIAErrorViewComponent.class);
			put("loading_view",					MIALoadingDialogComponent.class);
			put("category_cursor",				MIACategoryCursorComponent.class);
			put("component_container_builder",	MIAContainerBuilderComponent.class);
			put("segue_to_instance",			MIASegueToInstanceComponent.class);
			// view_model resolves to a component class here; the ViewModel factory reads
			// MIAViewModelProvider instead, so its keys never reach this table.
			put("view_model",					MIAViewModelComponent.class);
			put("list_continuous_load",			MIALoadMoreComponent.class);
			put("list_header",					MIARecyclerViewHeaderComponent.class);
			put("mia.context",					MIAContextComponent.class);
			put("mia.context_adapter",			MIAContextAdapterComponent.class);
			put("mia.demux",					MIADemux.class);
			put("mia.image_loader",				MIAImageLoaderComponent.class);
			put("mia.offline_cache",			MIAOfflineCacheComponent.class);
			put("mia.dictionary_manager",		MIADictionaryManager.class);
			put("mia.list_sorter",				MIAListSorter.class);
			put("search",						MIASearchComponent.class);
			put("loyalty_data_component",		MIALoyaltyDataComponent.class);
			put("dismiss_segue",				MIADismissSegue.class);
			put("mia.value",					MIAValue.class);
			put("mia.mux", 						MIAMux.class);
			put("mia.category_filter_adapter", 	MIACategoryFilter.class);
			// This key has two dots but is still one flat string; for lookup it has no relation to
			// data_source.
			put("mia.data_source.filter",		MIADataSourceFilter.class);
			put("mia.header_contest",			MIAStandAloneHeaderComponent.class);
			put("mia.container_loader",			MIAContainerLoader.class);
			// The key spells favourites while the class is MIAFavorites; lookups must use the
			// key's spelling.
			put("favourites",					MIAFavorites.class);
			put("mia.container_events",			MIAContainerEvents.class);
			put("mia.if",						MIAIf.class);
			put("mia.controller_host", 			MIAControllerHost.class);
			put("mia.struct",					MIAStruct.class);
			put("mia.url_scheme",				MIAUrlScheme.class);
			put("mia.location_services",		MIALocationServices.class);
			put("mia.map_annotations_manager",	MIAMapAnnotationsManager.class);
			put("mia.http_request",				MIAHttpRequest.class);
			put("mia.toolbar",					MIAToolbarComponent.class);
			put("mia.animate_toolbar", 			MIAAnimateToolbarComponent.class);
			put("mia.authentication", 			MIAAuthenticationComponent.class);
			put("mia.number_validator", 		MIANumberValidator.class);
			// The prefix styles sit side by side: mia.code_scanner has the prefix, and code_reader
			// on the next line does not.
			put("mia.code_scanner", 			MIACodeScannerComponent.class);
			put("code_reader", 					MIACodeReaderComponent.class);
			put("mia.info_view", 				MIAInfoViewComponent.class);
			put("mia.bang", 					MIABang.class);
			put("mia.log", 			            MIALog.class);
			// The bare key container maps to MIAContainerResumeComponent, which is distinct from
			// component_container_builder, mia.container_loader and mia.container_events.
			put("container", 		            MIAContainerResumeComponent.class);
			put("mia.alert_view", 		        MIAAlertViewComponent.class);
			put("mia.string_validator", 		MIAStringValidatorComponent.class);
			put("mia.squid", 					MIASquidComponent.class);
			put("web_action_component",			MIAWebActionComponent.class);
			put("product_cart", 				MIAProductCartComponent.class);
			// http_status resolves to MIAHTTPCodeComponent; as elsewhere, the key and the class
			// name differ.
			put("http_status", 					MIAHTTPCodeComponent.class);
			// Adding an entry needs a put with a new key plus the import; reusing an existing key
			// replaces the earlier value, since HashMap keeps one value per key.
			put("mia.error_decoder", 			MIAErrorDecoder.class);
		}
	};
	
	public MIAComponentProvider() {
		super(values);
	}

}
