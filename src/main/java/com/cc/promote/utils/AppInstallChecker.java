/*
 * Answers whether a package is installed by asking the PackageManager for its info; a
 * NameNotFoundException from that lookup means not installed.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallChecker {

	private static AppInstallChecker instance;

	public static synchronized AppInstallChecker getInstance() {
		if (instance == null) {
			instance = new AppInstallChecker();
		}
		return instance;
	}

	/**
	 * An empty package name counts as not installed.
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null || packageName.equals("")) {
			return false;
		}
		try {
			// Flags 0 asks for no extra details, since only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
