// Stand-in for the Baidu map SDK's MKGeneralListener (old API); the stand-in manager never calls back.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
