package com.dralavia.fakecall.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Set by the result screens, read and cleared by FakeCallActivity.onResume to pick the tab
     * shown on return.
     */
    public static boolean openNewCallTab = false;
    public static boolean openMessageTab = false;
    public static boolean openScheduleTab = false;

    /**
     * Display names of the call-screen types; the index is the type CallAlarm switches on.
     */
    private static final String[] UI_NAMES = {
            "Default", "Android 1.5", "Android 2.2", "Android 4.0", "HTC",
            "Samsung (old)", "Samsung (new)", "Samsung Galaxy S3", "Samsung Galaxy Note 2", "Android 2.3",
            "Sony", "Android 4.1", "Samsung Galaxy S4", "HTC One", "Samsung Galaxy Note 3",
            "HTC One X", "Google Nexus 5", "LG G2", "Samsung Android 4.0", "Samsung 5360",
            "Sony L36h", "Samsung Galaxy S5", "Moto G", "Samsung Galaxy Note 4", "Samsung Galaxy S6",
            "Xiaomi", "Android 6.0", "Android 7.0", "Samsung Galaxy Note 5", "Huawei",
            "Asus", "Xiaomi 6.0", "Samsung Galaxy S7"};

    /**
     * English and the languages the app carries strings for (values-fr, values-in).
     */
    private static final String[] LANGUAGE_NAMES = {"English", "Français", "Bahasa Indonesia"};
    private static final Locale[] LANGUAGE_LOCALES = {Locale.ENGLISH, Locale.FRENCH, new Locale("in")};

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Counts this launch, then runs the device checks. They compare the saved "version" with the
     * running one, so they must run before AdActivity stores the version.
     */
    public static void prepareLaunch(Context context) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt("launch_count", preferences.getInt("launch_count", 0) + 1).commit();
        DeviceFixes.applyDeviceFixes(context, getScreenHeight(context));
    }

    /**
     * Launches before the current one, so 0 on the first launch.
     */
    public static int getLaunchCount(Context context) {
        return Math.max(0, getPreferences(context).getInt("launch_count", 0) - 1);
    }

    /**
     * The package versionName; appending to "" gives "null" for a missing name, as DeviceFixes
     * does, so both store the same text.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setLastVersion(Context context, String version) {
        getPreferences(context).edit().putString("last_version", version).commit();
    }

    /**
     * Creates the photo and voice folders the main screen saves into.
     */
    public static void init(Context context) {
        getPhotoDir(context);
        getVoiceDirectory(context);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The call-screen type chosen by the user or by DeviceFixes; 0 when none was saved.
     */
    public static int getDeviceType(Context context) {
        return getPreferences(context).getInt("device_type", 0);
    }

    public static void setDeviceType(Context context, int type) {
        getPreferences(context).edit().putInt("device_type", type).commit();
    }

    /**
     * DeviceFixes stores here the handset's notification style, which getNotificationIconLevel
     * reads back.
     */
    public static void setDeviceOption(Context context, int option) {
        getPreferences(context).edit().putInt("device_option", option).commit();
    }

    /**
     * Level 0 to 11 of the message notification icon: the option DeviceFixes saved for the
     * handset, 0 when none was saved.
     */
    public static int getNotificationIconLevel(Context context) {
        return getPreferences(context).getInt("device_option", 0);
    }

    public static String getUiName(Context context, int type) {
        if (type >= 0 && type < UI_NAMES.length) {
            return UI_NAMES[type];
        }
        return "";
    }

    /**
     * Writes the finished call into the phone's call log with its type (1 incoming, 2 outgoing, 3
     * missed) and talked seconds. A missed call is marked new.
     */
    public static void saveCall(Context context, Call call) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, call.getNumber());
        values.put(CallLog.Calls.CACHED_NAME, call.getName());
        values.put(CallLog.Calls.DATE, call.getTime() > 0 ? call.getTime() : System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, call.getDuration());
        values.put(CallLog.Calls.TYPE, call.getType());
        values.put(CallLog.Calls.NEW, call.isMissed() || call.getType() == CallLog.Calls.MISSED_TYPE ? 1 : 0);
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            AnalyticsHelper.trackException(context, "AppUtils/saveCall", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Delivers a call without the ringing screen: status 2 logs it as outgoing, status 3 as
     * missed. A missed call that asks for a notification, or rings, also gets a missed-call
     * notification.
     */
    public static void showCall(Context context, Call call) {
        if (call.getStatus() == 2 || call.getStatus() == 3) {
            call.setType(call.getStatus());
        }
        if (call.getType() == CallLog.Calls.MISSED_TYPE) {
            call.setMissed(true);
            call.setDuration(0);
        }
        saveCall(context, call);
        if (call.getType() == CallLog.Calls.MISSED_TYPE && (call.isShowNotification() || call.isRingEnabled())) {
            showMissedCallNotification(context, call);
        }
    }

    private static void showMissedCallNotification(Context context, Call call) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "missed_call";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(R.string.missed), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(CallLog.Calls.CONTENT_TYPE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(android.R.drawable.stat_notify_missed_call);
            builder.setContentTitle(context.getString(R.string.missed));
            builder.setContentText(TextUtils.isEmpty(call.getName()) ? call.getNumber() : call.getName());
            builder.setWhen(call.getTime());
            builder.setAutoCancel(true);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
            if (call.isRingEnabled()) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            manager.notify("missed_call", (int) call.getId(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the new-call draft (Call.serialize text).
     */
    public static void saveCall(Context context, String call) {
        getPreferences(context).edit().putString("saved_call", call).commit();
    }

    public static String getSavedCall(Context context) {
        return getPreferences(context).getString("saved_call", "");
    }

    /**
     * The id a call screen gives a call it cannot find: the default (widget) call's.
     */
    public static long getDefaultCallId(Context context) {
        return AppSettings.getInstance(context).getWidgetCallId();
    }

    /**
     * 1 when the back key ends a ringing call.
     */
    public static int getBackKeySetting(Context context) {
        return getPreferences(context).getInt("back_key", 0);
    }

    /**
     * Decodes a contact photo URI (".../contacts/<id>/photo") or any other content URI; null when
     * there is no picture.
     */
    public static Bitmap loadContactPhoto(ContentResolver resolver, String uri) {
        InputStream in = null;
        try {
            String photoDir = "/" + ContactsContract.Contacts.Photo.CONTENT_DIRECTORY;
            if (uri.endsWith(photoDir)) {
                Uri contactUri = Uri.parse(uri.substring(0, uri.length() - photoDir.length()));
                in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
            } else {
                in = resolver.openInputStream(Uri.parse(uri));
            }
            if (in != null) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Keeps the new-message draft (Msg.serialize text).
     */
    public static void saveMessageState(Context context, String msg) {
        getPreferences(context).edit().putString("message_state", msg).commit();
    }

    public static String loadMessageState(Context context) {
        return getPreferences(context).getString("message_state", "");
    }

    public static void saveDefaultSmsPackage(Context context, String packageName) {
        getPreferences(context).edit().putString("default_sms_package", packageName).commit();
    }

    public static String getSavedDefaultSmsPackage(Context context) {
        return getPreferences(context).getString("default_sms_package", "");
    }

    /**
     * Copies the bytes of source into the MMS part; false when either side cannot be opened or
     * the copy fails.
     */
    public static boolean writePartData(Context context, Uri partUri, Uri source) {
        InputStream in = null;
        OutputStream out = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            in = resolver.openInputStream(source);
            out = resolver.openOutputStream(partUri);
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Folder of the caller photos; its path contains "fakecall", which the call screens test for.
     */
    public static String getPhotoDir(Context context) {
        return FileUtils.getImageDirectory(context);
    }

    /**
     * Side in pixels of the square caller photo: 256 dp.
     */
    public static int getPhotoSize(Context context) {
        return (int) (256 * getDensity(context));
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File path of a media content URI, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Folder of the recorded voices, on external storage when it is mounted, as
     * FileUtils.getImageDirectory does for photos.
     */
    public static String getVoiceDirectory(Context context) {
        File f;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            f = new File(Environment.getExternalStorageDirectory() + "/fakecall/voice/");
        } else {
            f = new File(context.getFilesDir().getAbsolutePath() + "/voice/");
        }
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * A new file name from the current time, without extension.
     */
    public static String generateFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the keyboard for a field of a dialog that is not shown yet, so it is forced rather
     * than asked for the view.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Closes the keyboard a screen left open, through its hidden text view.
     */
    public static void restoreText(Activity activity, TextView hideText) {
        hideKeyboard(activity, hideText);
    }

    /**
     * The Locale of a language index, -1 (or any unknown index) being the system's. A chosen
     * language is also put on the resources, so screens created after a restart use it.
     */
    public static Locale resolveLocale(Context context, int index) {
        if (index < 0 || index >= LANGUAGE_LOCALES.length) {
            return Locale.getDefault();
        }
        applyLanguage(context, index);
        return LANGUAGE_LOCALES[index];
    }

    public static String[] getLanguageNames() {
        return LANGUAGE_NAMES;
    }

    public static int getLanguageIndex(Context context) {
        return getPreferences(context).getInt("language_index", -1);
    }

    public static void setLanguageIndex(Context context, int index) {
        getPreferences(context).edit().putInt("language_index", index).commit();
    }

    public static void applyLanguage(Context context, int index) {
        if (index < 0 || index >= LANGUAGE_LOCALES.length) {
            return;
        }
        Locale locale = LANGUAGE_LOCALES[index];
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * -1 is the system date format, 0 to 8 the patterns of DateTimeFormats.formatDate.
     */
    public static int getDateFormatIndex(Context context) {
        return getPreferences(context).getInt("date_format_index", -1);
    }

    public static void setDateFormatIndex(Context context, int index) {
        getPreferences(context).edit().putInt("date_format_index", index).commit();
    }

    /**
     * Opens this app's page in the store app, or on the web when there is none.
     */
    public static void openGooglePlay(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!ActivityUtils.tryStartActivity(context, intent)) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            ActivityUtils.tryStartActivity(context, intent);
        }
    }

    public static void rateApp(Context context) {
        openGooglePlay(context);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        ActivityUtils.tryStartActivity(context, Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static boolean isGmailInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
