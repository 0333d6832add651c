/*
 * Contract for an activity hosting a SlidingMenu: it sets the view behind the content from a
 * layout id or view, and shows, hides or toggles the menus and the sliding action bar.
 */
package com.obtavel.android.view.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.obtavel.android.view.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {
	
	public void setBehindContentView(int id);
	
	public void setBehindContentView(View v);
	
	public void setBehindContentView(View v, ViewGroup.LayoutParams lp);

	public SlidingMenu getSlidingMenu();
	
	public void toggle();
	
	public void showContent();
	
	public void showMenu();
	
	public void showSecondaryMenu();
	
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
