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

import java.io.File;

/**
 * What a failed MMS leaves in the phone's store: neither its rows nor the placeholder SMS that
 * got it a thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsInserterTest {
    private final Context context = RuntimeEnvironment.getApplication();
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
        assertEquals(0, left());
        assertEquals(0, count("content://sms"));
    }

    private Uri picture(String name) {
        ContentValues values = new ContentValues();
        values.put("_data", new File(context.getCacheDir(), name).getAbsolutePath());
        values.put("mime_type", "image/jpeg");
        return media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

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
