// Stand-in for the Baidu map SDK's BMapManager (old API): no map service behind it.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	public BMapManager(Application app) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
