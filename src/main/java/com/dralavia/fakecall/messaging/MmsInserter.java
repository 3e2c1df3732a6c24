/*
 * Inserts an MMS with one address into the conversation the store keeps for that address.
 * insertMms first creates a placeholder sent SMS only to learn the thread id the store gives that
 * address. It then reads the attachment's name, type, size and play length, writes the message
 * row, three part rows and an address row, and starts a thread that copies the media bytes into
 * the media part. The finally block deletes the placeholder SMS whether or not the insert
 * succeeded, and on failure removes the MMS rows written so far.
 */
package com.dralavia.fakecall.messaging;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Addr;
import android.provider.Telephony.Mms.Part;
import android.provider.Telephony.Sms;
import android.util.Log;

import com.dralavia.fakecall.util.AppUtils;

import java.io.File;

/**
 * Writes an MMS row with its media, SMIL and text parts and one address into the platform MMS
 * store. Call state lives in static fields, so calls must not overlap; the background copy of the
 * media keeps its own message id and result.
 */
public class MmsInserter {

    /**
     * Result of the current call; the finally block reads it to decide on cleanup.
     */
    private static boolean success;
    /**
     * Row id of the MMS written by the current call; it stays 0 until the row exists, so cleanup
     * only runs after a row was made.
     */
    private static long mmsId;
    /**
     * Id of the placeholder SMS, kept so deleteLastSms can remove it once the thread id has been
     * read.
     */
    private static long lastSmsId;

    /**
     * Returns true once every row is written and the copy thread is started, before the copy
     * finishes; a later failed copy still removes the message. Each early return passes through
     * the finally block, so placeholder cleanup happens there too.
     */
    public static boolean insertMms(final Context context, final Uri uri, final String participantAddr, final String body, final String subject, final int type, final long date) {
        success = false;
        mmsId = 0;
        try {
            // 0 means the placeholder insert or the thread lookup failed.
            long threadId = insertSmsAndGetThreadId(context, participantAddr);
            if (threadId == 0) {
                success = false;
                return success;
            }
            if (uri == null) {
                success = false;
                return success;
            }
            // The attachment URI must resolve to a row with mime_type and _data columns; the size
            // and name come from the file at that path.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            long fileLen = 0l;
            String fileName = "";
            String fileMime = "";
            String filePlayLength;
            if (cursor != null && cursor.moveToNext()) {
                fileMime = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                File f = new File(path);
                fileLen = f.length();
                fileName = f.getName();

            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // No row, or a row without a name or type, ends with false.
            if (fileName == null || fileName.equals("") || fileMime == null || fileMime.equals("")) {
                success = false;
                return success;
            }
            Log.e("fileName...fileMime", fileName + "..." + fileMime);

            if (!fileMime.startsWith("video") && !fileMime.startsWith("audio")) {
                filePlayLength = "0ms";// 如果不是音频或视频则播放时长为0
            } else {
                // The duration comes from a throwaway player, e.g. 12,345 ms becomes "12345ms" for
                // the SMIL durations; a null player fails the insert.
                MediaPlayer m = MediaPlayer.create(context, uri);
                if (m != null) {
                    filePlayLength = m.getDuration() + "ms";
                    m.release();
                } else {

                    success = false;
                    return success;
                }
            }

            Log.e("filePlayLength", "" + filePlayLength);
            ContentValues pdu = new ContentValues();

            pdu.put(Mms.THREAD_ID, threadId);
            // The MMS date column is in seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
            pdu.put(Mms.DATE, date / 1000);
            pdu.put(Mms.MESSAGE_BOX, type);
            if (Sms.MESSAGE_TYPE_INBOX == type) {
                pdu.put(Mms.READ, 1);
            } else {
                pdu.put(Mms.READ, 1);
            }
            // Each UTF-8 byte is kept as one ISO-8859-1 char, so the stored text carries the raw
            // UTF-8 bytes for readers to decode; a null subject throws and ends with false.
            String encodedSubject = new String(subject.getBytes("utf-8"), "iso8859-1");
            pdu.put(Mms.SUBJECT, encodedSubject);
            // The size is the file length plus the body and encoded subject byte counts, e.g.
            // 50,000 + 5 + 7 = 50,012.
            pdu.put(Mms.MESSAGE_SIZE, fileLen + body.getBytes().length + encodedSubject.getBytes().length);
            pdu.put(Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
            pdu.put(Mms.MESSAGE_CLASS, "personal");
            pdu.put(Mms.EXPIRY, 604800);
            // 106: UTF-8
            pdu.put(Mms.SUBJECT_CHARSET, 106);
            // 132: retrieve-conf
            pdu.put(Mms.MESSAGE_TYPE, 132);
            // 129: normal priority / no report
            pdu.put(Mms.PRIORITY, String.valueOf(129));
            pdu.put(Mms.READ_REPORT, String.valueOf(129));
            pdu.put(Mms.DELIVERY_REPORT, String.valueOf(129));
            // From here mmsId is non-zero, so any later exception removes this row in the finally
            // block.
            mmsId = ContentUris.parseId(context.getContentResolver().insert(MmsUris.mmsUri, pdu));
            String encodedFileName = new String(fileName.getBytes("utf-8"), "iso8859-1");
            // The content id is the encoded name without its last extension, e.g. photo.jpg gives
            // <photo>; a name with no dot makes substring throw, which ends with false.
            ContentValues part = createPartValues(fileMime, encodedFileName, "<" + encodedFileName.substring(0, encodedFileName.lastIndexOf(".")) + ">", encodedFileName, null);
            part.put(Part.MSG_ID, mmsId);
            String smil = "";
            // Each template refers to the media by its unencoded file name and to the body as
            // text_0.txt in the Text region. Video and audio use the measured play length, while
            // images get a fixed 5000 ms. Types other than image, video or audio get an empty SMIL
            // body.
            if (fileMime.startsWith("image")) {
                smil = "<smil><head><layout><root-layout width=\"455px\" height=\"320px\"/><region id=\"Text\" left=\"0\" top=\"288\" width=\"455px\" height=\"32px\" fit=\"meet\"/><region id=\"Image\" left=\"0\" top=\"0\" width=\"455px\" height=\"288px\" fit=\"meet\"/></layout></head><body><par dur=\"5000ms\"><text src=\"text_0.txt\" region=\"Text\"/><img src=\"fileName\" region=\"Image\"/></par></body></smil>".replace("fileName", fileName);
            } else if (fileMime.startsWith("video")) {
                smil = "<smil><head><layout><root-layout width=\"455px\" height=\"320px\"/><region id=\"Text\" left=\"0\" top=\"288\" width=\"455px\" height=\"32px\" fit=\"meet\"/><region id=\"Image\" left=\"0\" top=\"0\" width=\"455px\" height=\"288px\" fit=\"meet\"/></layout></head><body><par dur=\"filePlayLength\"><text src=\"text_0.txt\" region=\"Text\"/><video src=\"fileName\" region=\"Image\" dur=\"filePlayLength\"/></par></body></smil>".replace("fileName", fileName).replace("filePlayLength", filePlayLength);
            } else if (fileMime.startsWith("audio")) {
                smil = "<smil><head><layout><root-layout width=\"455px\" height=\"320px\"/><region id=\"Text\" left=\"0\" top=\"288\" width=\"455px\" height=\"32px\" fit=\"meet\"/></layout></head><body><par dur=\"filePlayLength\"><text src=\"text_0.txt\" region=\"Text\"/><audio src=\"fileName\" dur=\"filePlayLength\"/></par></body></smil>".replace("fileName", fileName).replace("filePlayLength", filePlayLength);

            }
            ContentValues smilPart = createPartValues("application/smil", "smil.xml", "<siml>", "smil.xml", smil);
            smilPart.put(Part.MSG_ID, mmsId);


            // The location text_0.txt matches the src the SMIL uses for the body.
            ContentValues textPart = createPartValues("text/plain", "text_0.txt", "<text_0>", "text_0.txt", body);
            textPart.put(Part.MSG_ID, mmsId);
            textPart.put(Part.CHARSET, "106");

            Uri partUri = Uri.parse("content://mms/" + mmsId + "/part");
            // Only the media part's URI is kept, because the copy thread writes the file bytes
            // into that part; its row has no text column.
            final Uri insertedUri = context.getContentResolver().insert(partUri, part);
            context.getContentResolver().insert(partUri, smilPart);
            context.getContentResolver().insert(partUri, textPart);

            // insert address
            ContentValues addrValues = new ContentValues();

            addrValues.put(Addr.MSG_ID, mmsId);
            addrValues.put(Addr.ADDRESS, participantAddr);
            // 151: "to" address
            addrValues.put(Addr.TYPE, "151");
            addrValues.put(Addr.CHARSET, 106);

            // This is the last row written before the copy starts.
            context.getContentResolver().insert(Uri.parse("content://mms/" + mmsId + "/addr"), addrValues);
            // The media bytes are copied off the caller's thread, and a failed or throwing copy
            // removes the message, parts and address. The thread keeps its own message id and
            // result, which a later call does not touch.
            final long copyId = mmsId;
            new Thread() {
                @Override
                public void run() {
                    boolean copied = false;
                    try {
                        // Streams the attachment into the inserted media part; a false result or
                        // an exception leaves copied false, which triggers the removal below.
                        boolean written = AppUtils.writePartData(context, insertedUri, uri);
                        if (written == false) {
                            copied = false;
                        } else {
                            copied = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        if (!copied && copyId != 0) {
                            context.getContentResolver().delete(MmsUris.mmsUri, "_id=" + copyId, null);
                            context.getContentResolver().delete(Uri.parse("content://mms/" + copyId + "/part"), null, null);
                            context.getContentResolver().delete(Uri.parse("content://mms/" + copyId + "/addr"), null, null);

                        }
                    }
                }
            }.start();
            success = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            success = false;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // deleteLastSms runs on every path, including the early returns; the MMS rows are
            // removed only when the call failed after the message row was inserted.
            deleteLastSms(context);
            if (!success && mmsId != 0) {
                context.getContentResolver().delete(MmsUris.mmsUri, "_id=" + mmsId, null);
                context.getContentResolver().delete(Uri.parse("content://mms/" + mmsId + "/part"), null, null);
                context.getContentResolver().delete(Uri.parse("content://mms/" + mmsId + "/addr"), null, null);
            }
        }
        return success;
    }

    /**
     * SMIL parts get sequence -1 and all others 0; the text column is set only when text is given,
     * so the media part is left for the copy thread to fill.
     */
    private static ContentValues createPartValues(String contentType, String name, String contentId, String location, String text) {
        ContentValues partValue = new ContentValues();
        if (contentType.equals("application/smil")) {
            partValue.put(Part.SEQ, -1);
        } else {
            partValue.put(Part.SEQ, 0);
        }
        partValue.put(Part.CONTENT_TYPE, contentType);
        partValue.put(Part.NAME, name);
        partValue.put(Part.CONTENT_ID, contentId);
        partValue.put(Part.CONTENT_LOCATION, location);
        if (text != null) {
            partValue.put(Part.TEXT, text);
        }
        return partValue;
    }

    /**
     * Inserts a sent SMS with only a date and an address so the store assigns it a conversation
     * thread, then reads that thread id back using the new row's id. Returns 0 if the insert, the
     * id parse or the query fails.
     */
    private static long insertSmsAndGetThreadId(Context context, String participantAddr) {
        long threadId = 0;
        try {

            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("address", participantAddr);
            values.put("type", Sms.MESSAGE_TYPE_SENT);
            Uri uri = context.getContentResolver().insert(Uri.parse("content://sms"), values);
            Log.e("uri", uri + "...");
            lastSmsId = ContentUris.parseId(uri);
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), new String[]{Sms.THREAD_ID}, "_id=" + lastSmsId, null, null);
            if (cursor != null && cursor.moveToNext()) {
                threadId = cursor.getLong(0);
            }
            Log.e("threadId", threadId + "...");
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return threadId;
    }

    /**
     * Skips the delete when no placeholder id was recorded; errors are printed and swallowed.
     */
    private static void deleteLastSms(Context context) {
        if (lastSmsId != 0) {
            try {
                context.getContentResolver().delete(Uri.parse("content://sms"), "_id=" + lastSmsId, null);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
