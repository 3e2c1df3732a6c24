/*
 * Runs a simulated incoming call screen that subclasses supply views for, by assigning nameText,
 * numberText, callTimer and screenMaskLayout before onResume. onCreate builds the Call from widget
 * settings or the "ID" extra, and onResume starts ringtone, vibration and a 40 s missed-call
 * timeout until startCall answers. After answering, a chronometer counts seconds, may end the call
 * at the talk time and loops the call's voice file, while the proximity sensor blanks the screen.
 * endCall or the timeout stores one call record; onPause stops sound and listeners, which onResume
 * restores, and onDestroy releases them.
 */
package com.dralavia.fakecall.incall;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.ads.FullScreenAdController;
import com.dralavia.fakecall.ads.WidgetCallEndAdCache;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppLogger;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.BitmapUtils;
import com.dralavia.fakecall.util.CallAudioHelper;
import com.dralavia.fakecall.util.RateUsHelper;
import com.dralavia.fakecall.util.VoicePlayer;
import com.dralavia.fakecall.util.WakeLockUtils;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.view.MyImageView;
import com.dralavia.fakecall.widget.WidgetHelper;

/**
 * Registered as its own proximity listener, so sensor readings go straight to onSensorChanged.
 */
public class IncallBaseActivity extends Activity implements SensorEventListener {
    TextView nameText;
    TextView numberText;
    Chronometer callTimer;
    MyImageView avatarView;
    RelativeLayout screenMaskLayout;
    /**
     * Set from the "isWidget" extra; it picks where the Call comes from in onCreate and what
     * onDestroy does afterwards.
     */
    private boolean isWidget;
    long callId;
    Call call;

    private AudioManager audioManager;
    private MediaPlayer voiceMediaPlayer; //being used to play after call
    /**
     * Written only when the phone state listener sees a real call ringing, and read back when that
     * call returns to idle.
     */
    private int savedVolume;  //ring volume saved before muting
    private Bitmap avatarBitmap;
    /**
     * Counted up by one on each chronometer tick after startCall, and saved as the call duration
     * by endCall.
     */
    private int elapsedSeconds;


    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    /**
     * Message code for the timeout that turns an unanswered call into a missed-call record.
     */
    private final int hangUpMessageWhat = 1;

    /**
     * True until startCall runs; onKeyDown uses it to tell a still-ringing call from an answered
     * one.
     */
    private boolean isIdle = true;
    public boolean isCallStarted = false;


    private boolean ringerMuted = false;
    /**
     * Keeps onResume from rewriting the caller text on every resume of the same instance.
     */
    private boolean resourcesDisplayed = false;


    /**
     * Guards endCall so that only its first run stores a record, even when it is reached twice for
     * one key press.
     */
    private boolean resultSaved = false;

    /**
     * Built without a looper argument, so messages are handled on the thread that creates the
     * activity. It is posted from onResume and removed in startCall and onPause.
     */
    private Handler timeoutHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case hangUpMessageWhat:
                    //save missed call
                    String name = nameText.getText().toString();
                    String number = numberText.getText().toString();
                    saveCallRecord(name, number, 0);
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(m);
        }
    };

    /**
     * Only on API 21 is the layout inflated by hand so it can be given a software layer; if
     * inflating returns null it falls back to the resource id. Other versions set the id directly.
     */
    public void setViewLayout(int id) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            final View view = LayoutInflater.from(this).inflate(id, null);
            if (view != null) {
                try {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE,  null);
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsHelper.trackException(this, "IncallBaseActivity/setView", e, true);
                }
            }
            if (view == null)
                setContentView(id);
            else
                setContentView(view);
        } else {
            setContentView(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WakeLockUtils.getInstance().startDeviceBySetting(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A widget call is rebuilt from the serialized default call and the widget call id.
        // Otherwise the call is loaded by the "ID" extra, and a missing or zero id gives a fresh
        // Call with the default id.
        isWidget = getIntent().getBooleanExtra("isWidget", false);
        if (isWidget) {
            call = new Call();
            call.deserialize(AppSettings.getInstance(this).getDefaultCall());
            call.setId(AppSettings.getInstance(this).getWidgetCallId());
            // The InCallActivity70_2 subclass skips both the analytics screen and the preloading
            // of the end-of-call ad that onDestroy shows.
            if (!(this instanceof InCallActivity70_2)) {
                AnalyticsHelper.trackScreen(this, "widget incoming");
                WidgetCallEndAdCache.getInstance().loadAd(this, new FullScreenAdController.AdClosedListener() {
                    @Override
                    public void onAdClosed() {

                    }
                });
            }
        } else {
            callId = getIntent().getLongExtra("ID", 0);
            if (callId != 0)
                call = CallRepository.getInstance().getCall(this, callId);
            if (call == null || call.getId() == 0) {
                if (call == null)
                    call = new Call();
                call.setId(AppUtils.getDefaultCallId(this));
            }
        }

        isIdle = true;
        isCallStarted = false;
        resourcesDisplayed = false;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //记录电话状态的改变，让电话来了的时候去掉闹铃
        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        ringerMuted = true;
                        if(audioManager != null){
                            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                            //关闭系统音量为0
                            audioManager.setStreamVolume(AudioManager.STREAM_RING,0,AudioManager.FLAG_SHOW_UI);
                        }

                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        // The flag limits the restore to an idle state that follows a ringing
                        // state seen by this listener, so a first idle report does not overwrite
                        // the volume.
                        if(ringerMuted) {
                            ringerMuted=false;
                            if(audioManager != null) {
                                //打开系统音量为原来的值
                                audioManager.setStreamVolume(AudioManager.STREAM_RING,savedVolume,AudioManager.FLAG_SHOW_UI);

                                setVolumeControlStream(AudioManager.STREAM_RING);
                                audioManager.setMode(AudioManager.MODE_IN_CALL);
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        break;
                    default:
                        break;
                }
            }
        };

        if (!(this instanceof InCallActivity70_2)) {
            AnalyticsHelper.trackScreen(this, "\u5b89\u6392\u6765\u7535--\u6210\u529f\u663e\u793a\u6765\u7535\u754c\u9762");
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        AppLogger.getInstance().log("IncallBaseActivity onResume");
        // Sensor and telephony registration runs on a new thread, so these fields are written off
        // the main thread. onPause checks them for null before unregistering.
        new Thread() {
            @Override
            public void run() {
                WakeLockUtils.getInstance().startDevice(IncallBaseActivity.this);
                if (sensorManager == null || proximitySensor == null) {
                    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                }
                sensorManager.registerListener(IncallBaseActivity.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                }
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }.start();

        // Set true here and reset to false in onPause, endCall and onDestroy, so it is only true
        // while the screen is in the foreground.
        CallAlarm.launched = true;
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (!resourcesDisplayed) {
            resourcesDisplayed = true;
            AppLogger.getInstance().log("IncallBaseActivity displayResource()");
            displayCallerInfo();
        }


        // A resume while still ringing restarts the ring: onPause cancelled the timeout, so a
        // fresh 40 s starts from each resume.
        if (!isCallStarted) {
            timeoutHandler.sendEmptyMessageDelayed(hangUpMessageWhat, 40 * 1000);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            String uriString = call.getRingtone();
            // An empty ringtone or the literal "null" falls back to the system default ringtone
            // URI; the second check skips playback if that is also empty.
            if (TextUtils.isEmpty(uriString) || uriString.equalsIgnoreCase("null")) {
                uriString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
            }
            if (!TextUtils.isEmpty(uriString) && !uriString.equalsIgnoreCase("null")) {
                VoicePlayer.getInstance().playRing(this, Uri.parse(uriString));
            }

            if (call.isVibrate()) {
                CallAudioHelper.startVibrate(this, true);
            }
        }

        if (isCallStarted) {
            // Resumes the voice that onPause paused; a failure to restart is reported and the call
            // screen stays up.
            if (voiceMediaPlayer != null) {
                try {
                    if (!voiceMediaPlayer.isPlaying()) {
                        voiceMediaPlayer.start();
                    }
                } catch (Exception e) {
                    AnalyticsHelper.trackException(this, "IncallBaseActivity/onResume", e, false);
                    e.printStackTrace();
                }
            }
        }
    }

    //电话显示
    private void displayCallerInfo() {
        // When the number equals the name, only one line shows it, and the number line is left
        // empty.
        String number = call.getNumber();
        String name = call.getName();
        if (number.equals(name)) {
            nameText.setText(number);
            numberText.setText("");
        } else {
            nameText.setText(name);
            numberText.setText(number);
        }
    }

    /**
     * The bitmap is cached and only decoded again after it is recycled. Paths equal to "kong", ""
     * or "null" leave it null. Paths containing "fakecall" are decoded as files at w by h, and any
     * other path is read as a contact photo.
     */
    public Bitmap loadAvatar(int w, int h) {
        if (avatarBitmap == null || avatarBitmap.isRecycled()) {
            String uriString = call.getPhotoPath();
            if (uriString.equals("kong") || uriString.equals("") || uriString.equals("null")) {
            } else {
                if (uriString.contains("fakecall")) {
                    avatarBitmap = BitmapUtils.decodeBitmap(uriString, w, h);
                } else {
                    avatarBitmap = AppUtils.loadContactPhoto(getContentResolver(), uriString);
                }
            }
        }
        return avatarBitmap;
    }

    /**
     * Answers the call: it cancels the missed-call timeout, starts the timer from now and switches
     * audio to the voice-call stream with the speaker off.
     */
    public void startCall() {
        isCallStarted = true;
        isIdle = false;
        timeoutHandler.removeMessages(hangUpMessageWhat);
        //开始通话，
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.start();
        //倒计时部分
        //自动挂断功能
        elapsedSeconds = 0;
        callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                elapsedSeconds++;
                // A talk time of 0 or less never ends the call on its own; with a talk time of 30,
                // the 30th tick calls endCall.
                if (call.getTalkTime() > 0 && elapsedSeconds >= call.getTalkTime()) {
                    // 秒数超过指定秒数之后，通话结束
                    endCall();
                }


            }
        });

        //让音频通道充当耳机
        audioManager.setSpeakerphoneOn(false);

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

        try {
            VoicePlayer.getInstance().stopVoice();
            CallAudioHelper.stopVibrate(this);
            String path = call.getVoicePath();
            // The voice file loops until onPause or onDestroy; if it cannot be opened or prepared,
            // the error is reported and the call goes on silently.
            if (!TextUtils.isEmpty(path) && !path.equalsIgnoreCase("null")) {
                voiceMediaPlayer = new MediaPlayer();
                voiceMediaPlayer.setDataSource(path);
                voiceMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                voiceMediaPlayer.setLooping(true);  //支持循环播放
                voiceMediaPlayer.prepare();
                voiceMediaPlayer.start();
            }
        } catch (Exception e) {
            AnalyticsHelper.trackException(this, "IncallBaseActivity/startCall", e, false);
            e.printStackTrace();
        }

        audioManager.setSpeakerphoneOn(false);
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void toggleSpeaker() {
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
    }


    /**
     * Saves name, number and elapsed seconds once, then finishes; a later call only finishes
     * again.
     */
    public void endCall() {
        CallAlarm.launched = false;
        if (!resultSaved) {
            resultSaved = true;
            String name = nameText.getText().toString();
            String number = numberText.getText().toString();
            int duration = elapsedSeconds;
            saveCallRecord(name, number, duration);
        }
        finish();
    }


    @Override
    public void onPause() {
        // Pausing while ringing also removes the timeout, so a call left in the background is not
        // recorded as missed by it.
        CallAlarm.launched = false;
        try {
            CallAudioHelper.stopVibrate(this);
            timeoutHandler.removeMessages(hangUpMessageWhat);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this, proximitySensor);
                sensorManager.unregisterListener(this);
            }
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            VoicePlayer.getInstance().stopVoice();
            if (voiceMediaPlayer != null) {
                voiceMediaPlayer.pause();
            }
        } catch (Exception e) {
            AnalyticsHelper.trackException(this, "IncallBaseActivity/onPuase", e, false);
            e.printStackTrace();
        }

        WakeLockUtils.getInstance().release(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        CallAlarm.launched = false;
        try {
            // Runs inside a try so that a failing release step is reported and super.onDestroy
            // still runs.
            WidgetHelper.updateWidgets(this);
            if (isWidget) {
                // A widget call shows the ad preloaded in onCreate and releases the ad cache once
                // it closes; other calls add one to the app run count instead.
                if (!(this instanceof InCallActivity70_2)) {
                    try {
                        WidgetCallEndAdCache.getInstance().showAd(this);
                        WidgetCallEndAdCache.getInstance().setListener(new FullScreenAdController.AdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                WidgetCallEndAdCache.getInstance().release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                RateUsHelper.incrementAppRunNums(this);
            }
            AppLogger.getInstance().log("---onDestroy---");
            //停止播放，释放资源
            if (voiceMediaPlayer != null) {
                voiceMediaPlayer.stop();
                voiceMediaPlayer.release();
                voiceMediaPlayer = null;
            }

            // Restores the normal audio mode that the ringing and call states changed.
            audioManager.setMode(AudioManager.MODE_NORMAL);

            if (sensorManager != null) {
                sensorManager.unregisterListener(this, proximitySensor);
                sensorManager.unregisterListener(this);
            }
            sensorManager = null;
            proximitySensor = null;

            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            telephonyManager = null;

            phoneStateListener = null;
            audioManager = null;
            System.gc();
            System.gc();
            System.gc();
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            AnalyticsHelper.trackException(this, "IncallBaseActivity/onDestroy", e, false);
            e.printStackTrace();
        }

        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The call key answers a ringing call and is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            // A call already answered is not started again.
            if (!isCallStarted) {
                startCall();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL || keyCode == KeyEvent.KEYCODE_BACK) {
            // the end-call key ends the call and then goes on with the back key handling
            if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
                // After this, the code below runs endCall again for the end-call key; resultSaved
                // keeps that second run from saving another record.
                endCall();
            }
            if (isIdle) {
                // While ringing, the back key ends the call (as missed) only when the back-key
                // setting is 1. Otherwise it returns false without calling super, leaving the key
                // unconsumed.
                if (AppUtils.getBackKeySetting(this) == 1) {
                    endCall();
                } else {
                    return false;
                }
            } else {
                endCall();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void saveCallRecord(String name, String number, int duration) {
        call.setName(name);
        // The number line is empty when the number is shown as the name; the call keeps it then.
        call.setNumber(TextUtils.isEmpty(number) ? call.getNumber() : number);
        // An answered call ended before the first tick still counts as one second, so it is not
        // stored as missed. For example, duration 0 after startCall becomes 1 and the call is
        // stored as type 1. Unanswered calls keep 0 and are stored as type 3, missed.
        if (isCallStarted) {
            if (duration == 0) {
                duration = 1;
            }
        }
        if (duration > 0) {
            call.setType(1);
            call.setMissed(false);
            call.setDuration(duration);
        } else {
            call.setType(3);
            call.setMissed(true);
            call.setDuration(0);
        }
        AppUtils.saveCall(this, call);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }

        if (conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        } else if (conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
        super.onConfigurationChanged(conf);
    }


    /**
     * Treats a reading of 3 or less as near, but only when the lowercased, trimmed manufacturer
     * name contains the checked text. Prefixing "" turns a null manufacturer into the string
     * "null".
     */
    private boolean isMotorolaProximityNear(float value) {
        String s = Build.MANUFACTURER;
        s = "" + s;
        s = s.trim();
        s = s.toLowerCase();
        if (s.contains("motorola") && value <= 3) {
            return true;
        }
        return false;
    }

    /**
     * Hides the mask and drops the fullscreen flag, so the status bar returns when the sensor
     * reads far.
     */
    private void exitBlackScreen() {
        try {
            screenMaskLayout.setVisibility(View.GONE);
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
            AnalyticsHelper.trackException(this, "IncallBaseActivity/brillentScreen", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Shows the mask and sets fullscreen; like exitBlackScreen, it clears the no-limits layout
     * flag.
     */
    private void enterBlackScreen() {
        try {
            screenMaskLayout.setVisibility(View.VISIBLE);
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
            AnalyticsHelper.trackException(this, "IncallBaseActivity/blackScreen", e, false);
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        event.sensor.getMaximumRange();
        // Readings before the call is answered are ignored. After that, a reading of 0, or one the
        // manufacturer check treats as near, blanks the screen, and any other reading restores it.
        if (isCallStarted) {
            if (value != 0 && !isMotorolaProximityNear(value)) {
                exitBlackScreen();
            } else {
                enterBlackScreen();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Concatenating with "" means a null operator name comes back as the string "null", never as
     * null.
     */
    public String getNetworkOperator() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String operator = manager.getNetworkOperatorName();
        return "" + operator;
    }


}
