/*
 * Applies a view transformer chosen by template name. Transformers are made on first use of a name
 * and cached in a map keyed by the exact name string, so later calls reuse the same instance.
 * Matching ignores case but the cache key does not, so "CollectionTmplV0" and "collectiontmplv0"
 * each get their own instance. An unknown name is never cached, and its view is left unchanged.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;

import java.util.HashMap;

public class OptimusPrime {

    /**
     * getInstance creates this on its first call, with no locking.
     */
    private static OptimusPrime instance = null;
    /**
     * Cache from the name as passed in to its transformer; it only grows.
     */
    private HashMap<String, BaseTransformer> transformers = null;

    public static OptimusPrime getInstance() {
        if (instance == null) {
            instance = new OptimusPrime();
        }
        return instance;
    }

    /**
     * The constructor is public, so separate instances with their own caches can also be made.
     */
    public OptimusPrime() {
        transformers = new HashMap<String, BaseTransformer>();
    }

    public void transform(String template, View claim) {
        if (!transformers.containsKey(template)) {
            // Checked before equalsIgnoreCase, which would throw on a null template; a null name
            // is never stored.
            if (template == null || claim == null) {
                return;
            }
            try {
                if(template.equalsIgnoreCase("miabasictableviewcell")){
                    transformers.put(template, new MIABasicTableViewCell());
                }
                else if(template.equalsIgnoreCase("collectiontmplv0")){
                    transformers.put(template, new CollectionTmplV0());
                }
                else if(template.equalsIgnoreCase("collectiontmplv2")){
                    transformers.put(template, new CollectionTmplV2());
                }
                else if(template.equalsIgnoreCase("collectiontmplv8")){
                    transformers.put(template, new CollectionTmplV8());
                }
                else if(template.equalsIgnoreCase("miapoitmplcell")){
                    transformers.put(template, new MIAPoiTmplCell());
                }
                else if(template.equalsIgnoreCase("formtmplsquaretextfield")){
                    transformers.put(template, new FormTmplSquareTextField());
                }
                else if(template.equalsIgnoreCase("formtmpltextfield")){
                    transformers.put(template, new FormTmplTextField());
                }
                else if(template.equalsIgnoreCase("miaproductcollectioncartcelltmpl0")){
                    transformers.put(template, new MIAProductCollectionCartCellTmpl0());
                }
                else if(template.equalsIgnoreCase("miaproductcollectioncartcelltmpl1")){
                    transformers.put(template, new MIAProductCollectionCartCellTmpl1());
                }
                else if(template.equalsIgnoreCase("miainfoviewtmpl0")){
                    transformers.put(template, new MIAInfoViewTmpl0());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached both for cached names and for names just added; a name that matched nothing
        // skips this step.
        if (transformers.containsKey(template)) {
            transformers.get(template).transform(claim);
        }
    }
}
