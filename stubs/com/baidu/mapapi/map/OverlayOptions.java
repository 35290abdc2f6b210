// Stand-in for Baidu's map SDK (not served as a jar): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
