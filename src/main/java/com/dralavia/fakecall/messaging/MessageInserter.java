/*
 * Writes a message into the device's SMS store, or hands it to MmsInserter when it carries an
 * attachment, then alerts the user. After a successful write it plays the default notification
 * sound through one shared MediaPlayer and vibrates. For inbox messages only, it also posts a
 * notification that opens the conversation list. A failed write returns before any alert. The
 * player is shared static state: each new sound releases the previous one, and a handler message
 * stops it five seconds after the latest start.
 */
package com.dralavia.fakecall.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Telephony.Sms;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.obj.Msg;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.DateTimeFormats;

import java.util.Locale;

public class MessageInserter {

    /**
     * Holds the one player now sounding, or null once stopNotificationSound has released it; it is
     * shared by all calls, so a new sound replaces the old one.
     */
    private static MediaPlayer mediaPlayer ;
    /**
     * Built with the looper of the thread that initialises the class; message 1 is the delayed
     * stop that playNotificationSound posts, and other codes are ignored.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                stopNotificationSound();
                break;

            default:
                break;
            }
        }
    };
    /**
     * Returns nothing and reports failures only through analytics and logs, so callers cannot tell
     * whether the message was written. The time is filled in before either write, so the SMS row
     * and the MMS date get the same value.
     */
    public static void insertMessage(final Context context, final Msg msg) {
        // Asks the repository to delete its record with this message id before the provider write
        // happens.
        CallRepository.getInstance().deleteMessage(context, msg.getId());
        // A time of 0 means none was set; it becomes the current time in milliseconds.
        if (msg.getTime() == 0) {
            msg.setTime(System.currentTimeMillis());
        }
        Log.e("insertMe.sendOrReceive", msg.getTime() + "..." + msg.getFolder() + "..." + msg.getFolder());
        // An empty attachment or the literal text "null" selects a plain SMS; anything else is
        // parsed as a content URI for the MMS path.
        if (msg.getAttachment().equals("") || msg.getAttachment().equalsIgnoreCase("null")) {
            ContentValues values = new ContentValues();
            values.put("date", msg.getTime());
            values.put("address", msg.getNumber());
            values.put("body", msg.getContent());
            // The folder is written as the SMS type column, and the same number decides below
            // whether a notification is shown.
            values.put("type", msg.getFolder());

            try {
                // A failing insert throws into the catch below, which returns before any sound,
                // vibration or notification.
                context.getContentResolver().insert(Uri.parse("content://sms"), values);
                AnalyticsHelper.trackScreen(context, "安排短信--成功");
                Log.e("insert sms......id", msg.getTime() + "..." + DateTimeFormats.formatDateTime(context, msg.getTime(), Locale.CHINA) + "..." + msg.getId());

            } catch (Exception e) {
                AnalyticsHelper.trackScreen(context, "安排短信--失败");
                AnalyticsHelper.trackException(context, "MessageUtils/insertMessage 2", e, false);
                e.printStackTrace();
                Log.e("insert sms...id", msg.getTime() + "..." + DateTimeFormats.formatDateTime(context, msg.getTime(), Locale.CHINA) + "..." + msg.getId());
                return;
            }
        } else {
            try {
                Uri uri = Uri.parse(msg.getAttachment());
                // The date is passed in milliseconds; MmsInserter converts it to seconds for the
                // MMS row.
                boolean result = MmsInserter.insertMms(context, uri, msg.getNumber(), msg.getContent(), msg.getSubject(), msg.getFolder(), msg.getTime());
                // A failed MMS, like a failed SMS, returns early with no sound, vibration or
                // notification.
                if (!result) {
                    AnalyticsHelper.trackScreen(context, "安排彩信--失败");
                    return;
                } else {
                    AnalyticsHelper.trackScreen(context, "安排彩信--成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsHelper.trackScreen(context, "安排彩信--失败");
                Log.e("insert mms error", "insert mms error");
                AnalyticsHelper.trackException(context, "messageUtils/insertMsg", e, false);
                return;
            }
        }
        // Reached only after a successful SMS or MMS write.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        playNotificationSound(context, uri);

        // 1: inbox (received message)
        if (msg.getFolder() == Sms.MESSAGE_TYPE_INBOX) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);


            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // Levels 0 to 11 each pick a matching drawable for both the small and the large icon;
            // any other level sets neither.
            switch (AppUtils.getNotificationIconLevel(context)) {
            case 0:
                builder.setSmallIcon(R.drawable.stat_notify_mms_00);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_00));
                break;
            case 1:
                builder.setSmallIcon(R.drawable.stat_notify_mms_01);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_01));
                break;
            case 2:
                builder.setSmallIcon(R.drawable.stat_notify_mms_02);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_02));
                break;
            case 3:
                builder.setSmallIcon(R.drawable.stat_notify_mms_03);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_03));
                break;
            case 4:
                builder.setSmallIcon(R.drawable.stat_notify_mms_04);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_04));
                break;
            case 5:
                builder.setSmallIcon(R.drawable.stat_notify_mms_05);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_05));
                break;
            case 6:
                builder.setSmallIcon(R.drawable.stat_notify_mms_06);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_06));
                break;
            case 7:
                builder.setSmallIcon(R.drawable.stat_notify_mms_07);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_07));
                break;
            case 8:
                builder.setSmallIcon(R.drawable.stat_notify_mms_08);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_08));
                break;
            case 9:
                builder.setSmallIcon(R.drawable.stat_notify_mms_09);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_09));
                break;
            case 10:
                builder.setSmallIcon(R.drawable.stat_notify_mms_10);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_10));
                break;
            case 11:
                builder.setSmallIcon(R.drawable.stat_notify_mms_11);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms_11));
                break;
        }
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Off/on durations in milliseconds: wait 100, vibrate 10, wait 100, vibrate 1000; the
            // repeat index -1 plays the pattern once.
            long[] pattern = { 100, 10, 100, 1000 };
            vibrator.vibrate(pattern, -1);
            // With an empty name the ticker is the number and body joined by a colon, e.g. number
            // 123 and body hi give "123:hi"; with a name it is the name alone.
            String tickerText = !msg.getName().equals("") ? msg.getName() : msg.getNumber() + ":" + msg.getContent();
            builder.setTicker(tickerText);
            String contentTitle = !msg.getName().equals("") ? msg.getName() : msg.getNumber();
            builder.setContentTitle(contentTitle);
            builder.setContentText(msg.getContent());

            Uri conversationsUri = Uri.withAppendedPath(Uri.parse("content://mms-sms/"), "conversations");
            Intent actionIntent = new Intent(Intent.ACTION_MAIN, conversationsUri);
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            actionIntent.setAction(Intent.ACTION_MAIN);
            actionIntent.setType("vnd.android-dir/mms-sms");
            try {
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, whose contents the latest call updates.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();

                // The id is the message id cast to int, so posting again for the same id replaces
                // that notification rather than adding one.
                notificationManager.notify((int) msg.getId(), notification);
            } catch (Exception e) {
                AnalyticsHelper.trackException(context, "MessageUtils/insertMessage 4", e, false);
                e.printStackTrace();
            }
        }else{
            // Sent and other folders get the same vibration but no notification.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = { 100, 10, 100, 1000 };
            vibrator.vibrate(pattern, -1);
        }
    }
    /**
     * Stopping first keeps at most one player alive; prepare() runs synchronously on the calling
     * thread before start().
     */
    private static void playNotificationSound(Context context, Uri sound) {
        stopNotificationSound();
        try {
            mediaPlayer = new MediaPlayer(); 
            mediaPlayer.setDataSource(context, sound);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            AnalyticsHelper.trackException(context, "MessageUtils/insertMessage play notification", e, false);
            e.printStackTrace();
        } finally {
            // Runs even when playback failed: earlier pending stops are dropped and one stop is
            // scheduled 5000 ms out. For two messages 3 s apart, the first sound is cut at the
            // second start and the second ends 5 s after it.
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    }
    /**
     * Stops a player that is currently playing and releases any player, and ignores errors.
     */
    private static void stopNotificationSound() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                // Clearing the field lets the handler's later stop skip a player that is already
                // released.
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
