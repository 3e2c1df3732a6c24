package com.dralavia.fakecall.messaging;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms;
import android.telephony.SmsMessage;

/**
 * With RespondViaMessageService, MmsDeliverReceiver and the SENDTO filter of FakeCallActivity, this
 * makes the app one the phone offers as default SMS app, which MessageFragment asks to become to
 * write a message. While it is the default, the phone hands incoming SMS only to it, so each one is
 * filed in the inbox.
 */
public class SmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getMessageBody());
        }
        ContentValues values = new ContentValues();
        values.put(Sms.ADDRESS, parts[0].getOriginatingAddress());
        values.put(Sms.BODY, body.toString());
        values.put(Sms.DATE, System.currentTimeMillis());
        values.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
        context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);
    }
}
