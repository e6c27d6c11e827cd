/*
 * Holds a list with a loaded flag and a load time, and getCachedItems returns the list only while
 * it is loaded and younger than ten minutes (600000 ms), otherwise null. On expiry, and on
 * refresh, the list is cleared and unmarked unless the device is a tablet.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.Context;

import com.briderio.addremovewatermark.WATERMARKManagerApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Timed cached list of items
 *
 */
public class TimedCache {

	private List items = new ArrayList();
	private boolean loaded = false;
	private long loadTime = 0;

	private void clearUnlessTablet(Context ctx){
		if(!AppUtilities.isTablet(ctx)){
			items.clear();
			loaded = false;
		}

	}

	public List getCachedItems() {

		if (loaded == true && ((new Date().getTime() - loadTime) < 1000 * 60 * 10)) {

			return items;
		}

		if(loaded == false)
			return null;

		clearUnlessTablet(WATERMARKManagerApplication.getInstance());

		return null;

	}

	public void refresh(){
		clearUnlessTablet(WATERMARKManagerApplication.getInstance());
	}


}
