package com.zennora.smarthome.udp;

import android.content.Context;

import com.talveren.net.lib.http.DownLoadAccessser;

/**
 * Download of the app's update package (GreeApplaction.UpdateTask): a plain file download, done
 * by DownLoadAccessser.
 */
public class ApkAccessor extends DownLoadAccessser {

	public ApkAccessor(Context context) {
		super(context);
	}

}
