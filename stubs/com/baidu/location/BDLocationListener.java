// Stand-in for Baidu's location SDK (not served as a jar): receives the positions LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
