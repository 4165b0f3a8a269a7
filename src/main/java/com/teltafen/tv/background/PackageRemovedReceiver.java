package com.teltafen.tv.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltafen.tv.ui.manage.AppInstalled;

/**
 * Drops a removed package's tile from the installed-app list.
 */
public class PackageRemovedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppInstalled.appRemoved(intent.getData().getSchemeSpecificPart());
	}
}
