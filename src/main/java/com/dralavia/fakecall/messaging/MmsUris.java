/*
 * Holds the content URI of the platform MMS table, which the inserters use.
 */
package com.dralavia.fakecall.messaging;

import android.net.Uri;

public class MmsUris
{
	/**
	 * The <code>content://mms</code> URI.
	 */
	public static final Uri mmsUri = Uri.parse("content://mms");
}
