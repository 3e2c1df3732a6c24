package com.dralavia.fakecall.obj;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fake SMS or MMS. serialize and restore write and read every field under the same JSON keys,
 * for the message draft and the stored row.
 */
public class Msg {

    private long id;
    private String name = "";
    private String number = "";
    private String content = "";
    private String subject = "";
    /**
     * Epoch ms; 0 means "now" when the message is inserted.
     */
    private long time = System.currentTimeMillis();
    private String photo = "";
    /**
     * Content URI or path of the MMS media; "" is a plain SMS.
     */
    private String attachment = "";
    /**
     * 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued (the SMS provider's message types).
     */
    private int folder = 1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getFolder() {
        return folder;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("number", number);
            json.put("content", content);
            json.put("subject", subject);
            json.put("time", time);
            json.put("photo", photo);
            json.put("attachment", attachment);
            json.put("folder", folder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads text written by serialize. Null, empty or unreadable text leaves every field as it
     * is, and a missing key keeps its field.
     */
    public void restore(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            id = json.optLong("id", id);
            name = json.optString("name", name);
            number = json.optString("number", number);
            content = json.optString("content", content);
            subject = json.optString("subject", subject);
            time = json.optLong("time", time);
            photo = json.optString("photo", photo);
            attachment = json.optString("attachment", attachment);
            folder = json.optInt("folder", folder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
