/*
 * Hosts a single cart fragment inside an activity. The first load creates the fragment and adds it
 * to a container view. Later loads pass new data to that same fragment, and the open and close
 * queries report on it, treating a panel that was never loaded as closed.
 */
package com.zentetix.framework.mcommerce;

import android.support.v4.app.FragmentActivity;

import com.zentetix.framework.R;

import org.json.JSONObject;

public class CartPanel {

    private FragmentActivity fragmentActivity;
    private CartFragment cartFragment;

    public CartPanel(FragmentActivity fragmentActivity){
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * positioning and the container id take effect only on the first call; later calls pass just
     * component, metadata and presets to the existing fragment.
     */
    public void load(JSONObject component,JSONObject metadata,Object presets,boolean positioning,int... alternative_layout_resources){

        // LOAD CART FRAGMENT ONLY THE FIRST TIME
        if(cartFragment == null){

            // CHECK RESOURCE ID TO USE
            int container_layout_resource = R.id.custom_cart_panel_container;
            // Only the first extra id is used; with none, the default container holds the
            // fragment.
            if(alternative_layout_resources!= null && alternative_layout_resources.length > 0){
                container_layout_resource = alternative_layout_resources[0];
            }

            // PUT FRAGMENT ON TOP
            fragmentActivity.findViewById(container_layout_resource).bringToFront();


            cartFragment = CartFragment.newInstance(component,metadata,presets,positioning);
            fragmentActivity.getSupportFragmentManager().beginTransaction().add(container_layout_resource,cartFragment,CartFragment.class.getSimpleName()).commit();
        }
        // FRAGMENT ALREADY CREATED... CALL THE LOAD FUNCTION AND UPDATE ITS UI
        else{
            cartFragment.load(component,metadata,presets);
        }
    }

    public void close(){
        if(!isClosed() && cartFragment != null)
            cartFragment.close();
    }

    public boolean isOpened(){
        return cartFragment != null && cartFragment.isOpened();
    }

    public boolean isClosed(){
        return cartFragment == null || cartFragment.isClosed();
    }
}
