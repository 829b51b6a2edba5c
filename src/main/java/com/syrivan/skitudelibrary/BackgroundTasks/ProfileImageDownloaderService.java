/*
 * Whenever an intent arrives, which IntentService handles on a worker thread, this reads the
 * stored username ("" if absent), gets the app folder path from Utils.makeAppFolder, and has
 * PhotoHelper download that user's avatar into it. The intent's contents are ignored.
 */
package com.syrivan.skitudelibrary.BackgroundTasks;

import android.app.IntentService;
import android.content.Intent;

import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

public class ProfileImageDownloaderService extends IntentService {

	public ProfileImageDownloaderService() {
		super("ProfileImageDownloaderService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String username = SharedPreferencesHelper.getInstance(getApplicationContext())
				.getString("username", "");
		String appFolder = Utils.makeAppFolder(getApplicationContext());
		PhotoHelper.downloadAvatarFromServer(getApplicationContext(), appFolder, username);

	}
}
