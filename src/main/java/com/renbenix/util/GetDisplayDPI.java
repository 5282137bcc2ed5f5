/*
 * Gets the full pixel size of an activity's default display by calling Display.getRealMetrics
 * through reflection. Call getDpi before the getters; until then, or if the reflective call fails,
 * they return 0 or the last values read.
 */
package com.renbenix.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class GetDisplayDPI {
	private int screenHeight;
	private int screenWidth;
	private Activity context;
	
	public GetDisplayDPI(Activity context) {
		super();
		this.context = context;
	}
	
	//获取DPI
	public void getDpi()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();  
		Display display = context.getWindowManager().getDefaultDisplay();    
    	try {
    		Class clazz = Class.forName("android.view.Display");  
	    	// getRealMetrics reports the whole display, including areas such as system bars that
	    	// getMetrics leaves out.
	    	Method method = clazz.getMethod("getRealMetrics", DisplayMetrics.class);  
	    	method.invoke(display, displayMetrics);
	    	screenHeight = displayMetrics.heightPixels;
	    	screenWidth = displayMetrics.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	public int getScreenHeight() {
		return screenHeight;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}	
}
