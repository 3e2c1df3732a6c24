package com.cc.promote.model;

/**
 * One promoted app. iconPath and coverPath are local image files saved by DownloadService.
 */
public class AppInfo {
	public String packageName;
	public String marketUrl;
	public String appName;
	public String appDescription;
	public String iconPath;
	public String coverPath;
	public String action;
}
