/*
 * Pairs a page fragment with its index in the pager's page list.
 */
package com.zentetix.framework.social;

import android.support.v4.app.Fragment;

public class SharePageComponent {
	private Fragment fragment;
	private int position;
	
	public SharePageComponent(Fragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}
	
	public Fragment getFragment() {
		return fragment;
	}
	
	public int getPosition() {
		return position;
	}
	
}
