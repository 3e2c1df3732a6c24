/*
 * Robolectric tests of the in-call screens from delivery to the log entry. ring saves a call for a
 * device type, fires its alarm through CallAlarmTest.fireAlarm, builds the started screen and
 * marks its window visible. The tests then answer by touch or by the call key, or let the call
 * ring out, and advance the shadow clock. Every MediaPlayer created is recorded, so the newest one
 * is the ringtone or voice player to inspect. loggedCall finally requires exactly one call-log row
 * and returns its type, duration and new flag.
 */
package com.dralavia.fakecall.incall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dralavia.fakecall.PhoneProvider;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.util.CallAlarmHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A delivered call rings in its screen, is answered by the screen's control or the call key and
 * hung up, or rings out; either way one entry lands in the phone's call log.
 */
@RunWith(RobolectricTestRunner.class)
public class IncallBaseActivityTest {
    /**
     * Both sources are registered with ShadowMediaPlayer in setUp, each with a 60 000 ms duration
     * and no preparation delay, so players using them can start.
     */
    private static final String RING = "content://media/internal/audio/media/7";
    private static final String VOICE = "/sdcard/fakecall/voice/hello.amr";

    private Application app;
    private PhoneProvider callLog;
    /**
     * Filled by the create listener in creation order; the last entry is always the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set by ring and torn down in tearDown, so every test must call ring.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        callLog = PhoneProvider.register(CallLog.AUTHORITY);
        // Cleared so a screen left up by an earlier test cannot turn this test's call into a
        // missed one.
        CallAlarm.launched = false;
        // The default ringtone URI is registered too, because a call with an empty ringtone plays
        // it, as ringingOutIsLoggedAsMissed checks.
        for (String source : new String[]{RING, VOICE,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    /** Arms a call for the screen type, lets the alarm fire and shows the screen it starts. */
    @SuppressWarnings("unchecked")
    private Activity ring(int type, String name, String ringtone, int talkTime) throws Exception {
        // The type picks the screen class. Per CallAlarmTest, 8 is InCallActivitySamsungNote2, 0
        // is InCallActivity and 3 is InCallActivity40.
        AppUtils.setDeviceType(app, type);
        Call call = new Call();
        call.setName(name);
        call.setNumber("555-0100");
        call.setRingtone(ringtone);
        call.setVoicePath(VOICE);
        call.setTalkTime(talkTime);
        call.setTime(System.currentTimeMillis() + 60000);
        CallRepository.getInstance().save(app, call);
        CallAlarmHelper.scheduleCallById(app, call.getId());
        // The screen class is loaded by name from the started intent, so each test gets whatever
        // screen the device type chose.
        Intent started = CallAlarmTest.fireAlarm(app, call);
        screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
        // The window manager shows the window; Robolectric leaves it hidden, which stops the
        // call timer.
        screen.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs the work that becoming visible posted, such as starting the ringtone.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * A tap: down and up at (1, 1) in the view's own coordinates, with the same timestamp.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Slides a finger over the middle of the view on the 4.0 screen, which follows it itself. */
    private static void slide(Activity activity, View over, int action) {
        int[] at = new int[2];
        over.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, at[0] + over.getWidth() / 2, at[1] + over.getHeight() / 2, 0));
    }

    /** The one call-log row, as {type, duration, new}; fails unless there is exactly one. */
    private int[] loggedCall(String name) {
        // The number and cached name are checked here, so every caller also verifies that the
        // caller details were logged.
        Cursor c = callLog.rows(CallLog.Calls.CONTENT_URI);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("555-0100", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
            assertEquals(name, c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME)));
            return new int[]{c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)),
                    c.getInt(c.getColumnIndex(CallLog.Calls.DURATION)),
                    c.getInt(c.getColumnIndex(CallLog.Calls.NEW))};
        } finally {
            c.close();
        }
    }

    @Test
    public void answeredWithTheScreensControlThenEndedIsLoggedAsIncomingWithItsDuration() throws Exception {
        Activity activity = ring(8, "Alice", RING, 0);
        // The newest player is the ringtone: it plays RING on the ring stream while the phone
        // vibrates.
        MediaPlayer ring = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(RING), shadowOf(ring).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());
        assertEquals(AudioManager.STREAM_RING, shadowOf(ring).getTheAudioStreamType());
        assertTrue(vibrating());

        // Answering stops the ring and vibration and creates a new player for the voice file on
        // the voice-call stream.
        touch(activity.findViewById(R.id.note2_answer));
        assertFalse(vibrating());
        assertFalse(ring.isPlaying());
        MediaPlayer voice = players.get(players.size() - 1);
        assertTrue(voice.isPlaying());
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(voice).getTheAudioStreamType());

        // Five seconds of shadow time pass before End, and that becomes the logged duration of 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.samsung_end_call).performClick();
        int[] row = loggedCall("Alice");
        assertEquals(CallLog.Calls.INCOMING_TYPE, row[0]);
        assertEquals(5, row[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeredByTheCallKeyHangsUpAfterTheTalkTimeAndIsLoggedOnce() throws Exception {
        // A talk time of 3 makes the screen hang up by itself 3 seconds after the call is
        // answered.
        Activity activity = ring(0, "Alice", RING, 3);
        // The call key answers the call in place of the screen's own control.
        activity.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        activity.findViewById(R.id.android23_speaker).performClick();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // After 10 s of shadow time the screen has already finished. The later end-call key must
        // not add a second row, because loggedCall requires exactly one, with a duration of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        int[] row = loggedCall("Alice");
        assertEquals(CallLog.Calls.INCOMING_TYPE, row[0]);
        assertEquals(3, row[1]);
    }

    @Test
    public void ringingOutIsLoggedAsMissed() throws Exception {
        // NewCallFragment names a call without a name by its number.
        Activity activity = ring(3, "555-0100", "", 0);
        // An empty ringtone falls back to the system default ringtone URI.
        assertEquals(DataSource.toDataSource(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()),
                shadowOf(players.get(players.size() - 1)).getDataSource());
        // A drag let go beside the targets leaves a later move over End alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Polls the screen's private endX with real 20 ms sleeps, draining the main looper each
        // round, for at most 1500 rounds (30 s). The assert after the loop fails if it is still 0.
        for (int i = 0; i < 1500 && (Integer) ReflectionHelpers.getField(activity, "endX") == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(0, (int) ReflectionHelpers.getField(activity, "endX"));
        View circle = activity.findViewById(R.id.incall_waiting_circle);
        // A move and release over the circle, then a move over End and a release over the circle.
        // The call must keep ringing.
        slide(activity, circle, MotionEvent.ACTION_MOVE);
        slide(activity, circle, MotionEvent.ACTION_UP);
        slide(activity, activity.findViewById(R.id.incall_waiting_end), MotionEvent.ACTION_MOVE);
        slide(activity, circle, MotionEvent.ACTION_UP);
        // With the earlier 200 ms, 39.2 s of shadow time have passed and the call still rings.
        // After one more second (40.2 s) it has rung out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] row = loggedCall("555-0100");
        assertEquals(CallLog.Calls.MISSED_TYPE, row[0]);
        assertEquals(0, row[1]);
        // A rung-out call is logged as missed, with duration 0 and marked as new.
        assertEquals(1, row[2]);
        assertTrue(activity.isFinishing());
    }
}
