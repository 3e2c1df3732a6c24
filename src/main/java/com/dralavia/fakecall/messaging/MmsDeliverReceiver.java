package com.dralavia.fakecall.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The MMS notice receiver a default SMS app must have (see SmsDeliverReceiver). The app does not
 * download MMS, so a notice is left alone.
 */
public class MmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
