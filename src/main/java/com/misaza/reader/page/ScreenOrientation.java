/*
 * Lists the Android orientation requests the reader can store, each wrapping its ActivityInfo
 * constant; getValue gives the int passed to setRequestedOrientation, with UNSPECIFIED as
 * ReaderActivity's fallback.
 */
package com.misaza.reader.page;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation {
		UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
		SENSOR(	ActivityInfo.SCREEN_ORIENTATION_SENSOR),
		PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
		LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
		REVERSE_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT),//反向竖屏
		REVERSE_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//反向横屏
	private ScreenOrientation(int value){
		this.value = value;
	}
	
	public int value;
   
	public int getValue(){
		return value;
	}
	}
