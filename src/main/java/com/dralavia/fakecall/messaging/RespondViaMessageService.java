package com.dralavia.fakecall.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The quick-reply service a default SMS app must have (see SmsDeliverReceiver). The app sends no
 * messages, so a request is dropped.
 */
public class RespondViaMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
