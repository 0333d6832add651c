/*
 * Contract for a pull-refresh loading view: takes pull progress, holds a State, reports its
 * content size.
 */
package com.obtavel.android.view.pullrefresh;

public interface ILoadingLayout {
	
	public void onPull(float fraction);
	
	public void setState(State state);
	
	public State getState();
	
	public int getContentSize();
	
	public static enum State {
		
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, 
		@Deprecated LOADING, NO_MORE_DATA;
	}
}
