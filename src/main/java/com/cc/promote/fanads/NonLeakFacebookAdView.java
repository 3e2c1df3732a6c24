/*
 * Ad view whose destroy runs the base destroy, then invokes destroyMethod reflectively if it is
 * set, printing rather than throwing any exception.
 */
package com.cc.promote.fanads;

import com.facebook.ads.AdView;

import java.lang.reflect.Method;

public class NonLeakFacebookAdView extends AdView {

	private Method destroyMethod = null;

	protected NonLeakFacebookAdView() {
		super(null, null, null);
	}


	@Override
	public void destroy() {
		try {
			super.destroy();
			if (destroyMethod != null) {
				destroyMethod.setAccessible(true);
				destroyMethod.invoke(this);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
