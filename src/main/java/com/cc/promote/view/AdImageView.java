package com.cc.promote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for ad icons and covers, used as a tag in the ad layouts.
 */
public class AdImageView extends ImageView {

	public AdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
