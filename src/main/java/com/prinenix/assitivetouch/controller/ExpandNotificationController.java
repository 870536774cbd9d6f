package com.prinenix.assitivetouch.controller;

import android.content.Context;

/**
 * Built and handed out by Controller only; no method is called on it.
 */
public class ExpandNotificationController {

	private Context mContext;

	public ExpandNotificationController(Context context)
	{
		this.mContext = context;
	}
}
