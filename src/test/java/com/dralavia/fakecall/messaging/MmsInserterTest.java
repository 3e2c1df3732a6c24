/*
 * Runs MmsInserter.insertMms against fake sms, mms and media providers and checks what a failed
 * message leaves behind. A failure found before the copy makes insertMms return false. A failure
 * found by the copy on its own thread lets insertMms return true and removes the rows later, so
 * the tests poll row counts every 20 ms for up to 30 seconds. The second test overlaps two
 * inserts: the first one's cleanup may delete only message 1, while message 2 keeps its parts,
 * address and copied bytes.
 */
package com.dralavia.fakecall.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dralavia.fakecall.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * What a failed MMS leaves in the phone's store: neither its rows nor the placeholder SMS that
 * got it a thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsInserterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * count() reads sms URIs from this provider and every other URI from the mms one; picture()
     * and the audio clip go into the media provider.
     */
    private final PhoneProvider sms = PhoneProvider.register("sms");
    private final PhoneProvider mms = PhoneProvider.register("mms");
    private final PhoneProvider media = PhoneProvider.register(MediaStore.AUTHORITY);

    @Test
    public void failedMms_leavesNoMessagePartsAddressOrPlaceholderSms() throws Exception {
        // A file name with no extension gives no content id: the message row goes again at once.
        assertFalse(MmsInserter.insertMms(context, picture("photo"), "5550100", "hi", "", 1, 0));
        assertEquals(0, count("content://mms"));

        // Bytes that cannot be read: the copy fails after the rows are in, and removes them.
        assertTrue(MmsInserter.insertMms(context, picture("gone.jpg"), "5550100", "hi", "", 1, 0));
        // The copy thread deletes the message row first, then its parts and address: wait for all.
        for (long end = System.currentTimeMillis() + 30000; left() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // left() counts under message 2, the id this test expects the late-failing insert to
        // receive.
        assertEquals(0, left());
        assertEquals(0, count("content://sms"));
    }

    @Test
    public void overlappingMms_failedCopyRemovesOnlyItsOwnMessage_andAudioPlayerIsReleased() throws Exception {
        // The first copy waits on a pipe until the second message is in, then cannot write its part.
        File pipe = new File(context.getCacheDir(), "slow.jpg");
        // mkfifo makes a named pipe, and reading it blocks until a writer opens it, so the first
        // copy stalls here; a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor());
        // A directory sits where message 1's first part file would go, so writing that file fails
        // once the pipe yields; mkdirs is true only if it made the directory.
        assertTrue(mms.file(Uri.parse("content://mms/1/part/1")).mkdirs());
        assertTrue(MmsInserter.insertMms(context, picture("slow.jpg"), "5550100", "first", "", 1, 0));

        ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File voice = new File(context.getCacheDir(), "voice.mp3");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        ContentValues values = new ContentValues();
        values.put("_data", voice.getAbsolutePath());
        values.put("mime_type", "audio/mpeg");
        Uri clip = media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Gives the clip a 3000 ms duration and no preparation delay, so a MediaPlayer on it can
        // be prepared under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(MmsInserter.insertMms(context, clip, "5550100", "second", "", 1, 0));
        // The player opened while inserting the clip must be in END, that is, released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        File copy = mms.file(Uri.parse("content://mms/2/part/4"));
        for (long end = System.currentTimeMillis() + 30000; copy.length() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        // Opening the pipe to write and closing it at once gives the stalled reader end of stream;
        // the first copy then meets the directory and fails.
        new FileOutputStream(pipe).close();
        for (long end = System.currentTimeMillis() + 30000; count("content://mms") > 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Cursor left = mms.rows(Uri.parse("content://mms"));
        assertTrue(left.moveToFirst());
        assertEquals(2, left.getLong(left.getColumnIndex("_id")));
        left.close();
        assertEquals(3, count("content://mms/2/part"));
        assertEquals(1, count("content://mms/2/addr"));
        assertEquals(3, copy.length());
    }

    /**
     * Inserts an image row whose _data names a cache file this helper never writes: for gone.jpg
     * there is nothing to read, and slow.jpg is the pipe made earlier.
     */
    private Uri picture(String name) {
        ContentValues values = new ContentValues();
        values.put("_data", new File(context.getCacheDir(), name).getAbsolutePath());
        values.put("mime_type", "image/jpeg");
        return media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * All rows a failed message 2 could leave: the message table plus its parts and address.
     */
    private int left() {
        return count("content://mms") + count("content://mms/2/part") + count("content://mms/2/addr");
    }

    private int count(String uri) {
        Cursor rows = (uri.startsWith("content://sms") ? sms : mms).rows(Uri.parse(uri));
        int count = rows.getCount();
        rows.close();
        return count;
    }
}
