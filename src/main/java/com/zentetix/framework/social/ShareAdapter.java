/*
 * Serves a list of prebuilt page fragments to a view pager through a child fragment manager, with
 * one page per list entry. Replacing the list first removes the old fragments from that manager.
 */
package com.zentetix.framework.social;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ShareAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private ArrayList<SharePageComponent> data;




	/* CONSTRUCTOR  ------------------------------------------------------------------------------*/

	public ShareAdapter(FragmentManager fm, ArrayList<SharePageComponent> data) {
		super(fm);
		this.fm = fm;
        this.data = data;
	}


	
	/* PUBLIC METHODS  ---------------------------------------------------------------------------*/
	public void setData(ArrayList<SharePageComponent> data) {
		// Each old page fragment is removed in its own committed transaction; the new list then
		// only replaces the stored reference.
		if(this.data != null) {
			for(int i=0; i<this.data.size(); i++) {
				fm.beginTransaction().remove(this.data.get(i).getFragment()).commit();
			}
		}
		this.data = data;
	}
	
	public ArrayList<SharePageComponent> getData() {
		return data;
	}

	@Override
	public Fragment getItem(int position) {
		return this.data.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return data.size();
	}

}
