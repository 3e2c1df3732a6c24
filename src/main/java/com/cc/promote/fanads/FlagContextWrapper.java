/*
 * Wraps the application context of the given context and adds FLAG_ACTIVITY_NEW_TASK to each
 * intent passed to its start methods, which a non-activity context needs to launch an activity.
 * Each method flags the intents, then forwards to the base only on API levels where that overload
 * exists; on older levels the call does nothing.
 */
package com.cc.promote.fanads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@SuppressLint("NewApi")
public class FlagContextWrapper extends ContextWrapper {

	public FlagContextWrapper(Context base) {
		super(base.getApplicationContext());
	}
	
	private static void addNewTaskFlag(Intent intent) {
		// Skips null intents and adds the flag only when it is absent.
		if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}
	
	private static void addNewTaskFlags(Intent[] intents) {
		if (intents != null) {
			for (Intent intent : intents) {
				addNewTaskFlag(intent);
			}
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		addNewTaskFlag(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		addNewTaskFlag(intent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.startActivity(intent, options);
		}
	}

	@Override
	public void startActivities(Intent[] intents) {
		addNewTaskFlags(intents);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.startActivities(intents);
		}
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		addNewTaskFlags(intents);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.startActivities(intents, options);
		}
	}
}
