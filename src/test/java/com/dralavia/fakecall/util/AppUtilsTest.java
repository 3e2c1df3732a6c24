/*
 * Checks two things AppUtils keeps: drafts of a call and a message, and the device type chosen
 * when AdActivity starts. Each draft test sets every field, saves the serialized form, loads it
 * into a fresh object and compares field by field, so any field dropped on the way back shows as a
 * mismatch. The device-type tests fake the build's manufacturer and model before the activity's
 * setup, then read the stored type.
 */
package com.dralavia.fakecall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralavia.fakecall.AdActivity;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.obj.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void callDraftKeepsEveryEditedField() {
        // The fields NewCallFragment, CallMoreSettingActivity and SelectTimeActivity set.
        Call call = new Call();
        call.setName("Anna");
        call.setNumber("555-0100");
        call.setPhotoPath("content://com.android.contacts/contacts/7/photo");
        call.setVoicePath("/sdcard/fakecall/voice/a.mp3");
        call.setRingtone("content://media/internal/audio/media/3");
        call.setVibrate(false);
        call.setPrivateNumber(true);
        call.setTalkTime(30);
        call.setRepeatCount(5);
        call.setRepeatInterval(2);
        call.setRingDuration(20);
        call.setRingVolume(4);
        call.setType(3);
        call.setShowNotification(true);
        call.setDelayType(7);
        // 1500000000000 is above the int range (about 2.1 billion) and 1400000000 is below it, so
        // a time narrowed to int would fail its check.
        call.setTime(1500000000000L);
        call.setCreateTime(1400000000L);
        call.setId(9);
        // Only the serialized string is saved; the Call object itself is not reused below.
        AppUtils.saveCall(context, call.serialize());

        Call draft = new Call();
        draft.deserialize(AppUtils.getSavedCall(context));
        assertEquals("Anna", draft.getName());
        assertEquals("555-0100", draft.getNumber());
        // Paths and ringtone are compared with the values set, not with literals.
        assertEquals(call.getPhotoPath(), draft.getPhotoPath());
        assertEquals(call.getVoicePath(), draft.getVoicePath());
        assertEquals(call.getRingtone(), draft.getRingtone());
        assertFalse(draft.isVibrate());
        assertTrue(draft.isPrivateNumber());
        assertEquals(30, draft.getTalkTime());
        assertEquals(5, draft.getRepeatCount());
        assertEquals(2, draft.getRepeatInterval());
        assertEquals(20, draft.getRingDuration());
        assertEquals(4, draft.getRingVolume());
        assertEquals(3, draft.getType());
        assertTrue(draft.isShowNotification());
        assertEquals(7, draft.getDelayType());
        assertEquals(1500000000000L, draft.getTime());
        assertEquals(1400000000L, draft.getCreateTime());
        assertEquals(9, draft.getId());
    }

    @Test
    public void messageDraftKeepsEveryEditedField() {
        Msg msg = new Msg();
        msg.setName("Anna");
        msg.setNumber("555-0100");
        msg.setContent("hello");
        msg.setSubject("hi");
        msg.setTime(1500000000000L);
        msg.setPhoto("content://com.android.contacts/contacts/7/photo");
        msg.setAttachment("content://media/external/images/media/5");
        msg.setFolder(2);
        AppUtils.saveMessageState(context, msg.serialize());

        Msg draft = new Msg();
        // Msg is filled through restore, which takes the context, where Call uses deserialize.
        draft.restore(context, AppUtils.loadMessageState(context));
        assertEquals("Anna", draft.getName());
        assertEquals("555-0100", draft.getNumber());
        assertEquals("hello", draft.getContent());
        assertEquals("hi", draft.getSubject());
        assertEquals(1500000000000L, draft.getTime());
        assertEquals(msg.getPhoto(), draft.getPhoto());
        assertEquals(msg.getAttachment(), draft.getAttachment());
        assertEquals(2, draft.getFolder());
    }

    @Test
    public void firstLaunchPicksTheHandsetScreenAndLaterLaunchesKeepTheChoice() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G930F");
        Robolectric.buildActivity(AdActivity.class).setup();
        // With nothing saved yet, the first setup is expected to store 32 for this manufacturer
        // and model.
        assertEquals(32, AppUtils.getDeviceType(context));

        // A type chosen later survives the next start-up, so setup must not replace a stored type.
        AppUtils.setDeviceType(context, 5);
        Robolectric.buildActivity(AdActivity.class).setup();
        assertEquals(5, AppUtils.getDeviceType(context));
    }

    @Test
    public void galaxyS5ByItsModelNameGetsItsOwnScreen() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G900H");
        Robolectric.buildActivity(AdActivity.class).setup();
        // Another model from the same manufacturer is expected to get 21 instead.
        assertEquals(21, AppUtils.getDeviceType(context));
    }
}
