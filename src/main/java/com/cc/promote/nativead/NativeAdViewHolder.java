/*
 * Abstract views that NativeAdLoader fills. Title, description and action text are set first, icon
 * and cover images later on the UI thread followed by onBindComplete. The root view takes clicks,
 * and getLoadingView may return null.
 */
package com.cc.promote.nativead;

import android.view.View;
import android.widget.TextView;

import com.cc.promote.utils.SlideShineButton;
import com.cc.promote.view.AdImageView;

public abstract class NativeAdViewHolder{

	public abstract void onBindComplete();

	public abstract void setAction(String action);

	public abstract AdImageView getIconView();
	public abstract AdImageView getCoverView();

	public abstract TextView getTitleView();
	public abstract TextView getDescView();
	
	public abstract SlideShineButton getActionButton();
	public abstract View getCloseView();
	public abstract View getLoadingView();
	public abstract View getContentView();
	public abstract View getRootView();
}
