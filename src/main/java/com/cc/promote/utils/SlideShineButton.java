package com.cc.promote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The call-to-action button of an ad card, used as a tag in the ad layouts.
 */
public class SlideShineButton extends Button {

	public SlideShineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
