/*
 * Mutable holder for one launchable app; every field starts null and is set only through its
 * setter. Nothing here derives or checks one field from another, so the intent and the package and
 * activity names agree only if the caller sets them together.
 */
package com.telronex.dalink.common.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 应用信息：名称、图标、包名、Activity名和启动Intent
 */
public class PackageItem {
	private String name;
	private Drawable icon;
	private String packageName;
	private String activityName;
	private Intent intent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
