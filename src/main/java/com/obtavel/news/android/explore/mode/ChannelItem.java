/*
 * Serializable holder for one channel's display name and an error code, which stays 0 unless a
 * constructor or the setter sets it; ExploreData fills only the name.
 */
package com.obtavel.news.android.explore.mode;

import java.io.Serializable;

public class ChannelItem implements Serializable {
	
	private String channelname;
	
	private int errorCode;

	public ChannelItem() {
		super();
	}
	
	public ChannelItem(String channelname) {
		super();
		this.channelname = channelname;
	}

	public ChannelItem(String channelname, int errorCode) {
		super();
		this.channelname = channelname;
		this.errorCode = errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getChannelname() {
		return channelname;
	} 

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	} 

}
