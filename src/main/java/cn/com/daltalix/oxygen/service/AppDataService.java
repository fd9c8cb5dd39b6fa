/*
 * Lazily builds one shared instance of the request layer and keeps the application context, not
 * the caller's context.
 */
package cn.com.daltalix.oxygen.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppDataService extends DataSerVice {

	private static AppDataService instance;
	private Context applicationContext;

	public static AppDataService getInstance(Context appContext) {
		if(instance == null) {
			// The current view-change notifier is set aside while the instance is built, then
			// restored afterwards.
			OnViewChangedNotifier helper = OnViewChangedNotifier.replaceNotifier(null);
			instance = new AppDataService(appContext.getApplicationContext());
			instance.initialize();
			OnViewChangedNotifier.replaceNotifier(helper);
		}
		return instance;
	}

	private AppDataService(Context appContext) {
		applicationContext = appContext;
	}

	private void initialize() {

	}

}
