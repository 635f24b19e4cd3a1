/*
 * Stand-in for ActiveAndroid's Application, which no registry serves. An app declares it in its
 * manifest; it tells the content provider the app's package before anything asks for a provider.
 */
package com.activeandroid.app;

import com.activeandroid.content.ContentProvider;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ContentProvider.setAuthority(getPackageName());
	}
}
