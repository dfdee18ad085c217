/*
 * Holds Context and a level as static fields that chainable instance setters overwrite for every
 * caller.
 */
package com.velrevel.util;

import android.content.Context;

/**
 * 配置utils的基础参数
 * 
 */
public final class WKUtilConfig {
	public static Context mContext;

	public static int mLever = 6;

	public WKUtilConfig setContext(Context context) {
		// Stores the application context, not the passed one.
		mContext = context.getApplicationContext();
		return this;
	}

	public WKUtilConfig setLever(int lever) {
		mLever = lever;
		return this;
	}
}
