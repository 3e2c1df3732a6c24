/*
 * Plain data holder for one fake call, with a getter and setter for most fields, two text
 * conversions and a ringtone title lookup. serialize puts every field into a JSONObject and
 * returns its text. deserialize reads the same keys back onto the object it is called on, and each
 * missing or unreadable value keeps what the field already holds, so the result depends on the
 * object's starting state. mode, enabled and lastRunTime have setters but no getters, so they
 * leave the object only through serialize or Java serialization. getRingName is the only method
 * that needs a Context, to read localized labels and query RingtoneManager.
 */
package com.dralavia.fakecall.obj;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dralavia.fakecall.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One fake call: who calls, how it rings and when. It travels between screens as a Serializable
 * extra and is kept as text (the new-call draft, the default call, the stored row) through
 * serialize and deserialize, which write and read every field under the same JSON keys.
 */
public class Call implements Serializable {

    /**
     * Fixed at 1 so a Call passed as an extra reads back after compatible field changes; a stream
     * written under another value throws InvalidClassException when read.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private long uuid;
    /**
     * The strings start as "" rather than null, so getters and serialize give "" for a field that
     * was never set.
     */
    private String name = "";
    private String number = "";
    private String photoPath = "";
    private String voicePath = "";
    /**
     * Ringtone URI; "" is the system default and the localized silent label means silent.
     */
    private String ringtone = "";
    /**
     * A new call vibrates unless told otherwise.
     */
    private boolean vibrate = true;
    private boolean privateNumber;
    /**
     * Seconds after answering before the call hangs up by itself; 0 is off.
     */
    private int talkTime;
    private int repeatCount;
    /**
     * Minutes between repeats; 0 is a single alarm.
     */
    private int repeatInterval;
    private int ringDuration;
    private int ringVolume;
    /**
     * Call log type: 1 incoming, 2 outgoing, 3 missed.
     */
    private int type = 1;
    private boolean showNotification;
    private int status;
    private int mode;
    private boolean ringEnabled;
    /**
     * A new call starts enabled.
     */
    private boolean enabled = true;
    private long lastRunTime;
    private boolean missed;
    private int duration;
    /**
     * Set to the moment this object is built, in epoch ms; AppUtils.saveCall uses it as the call
     * log date when it is above 0, and the current time otherwise.
     */
    private long time = System.currentTimeMillis();
    private int delayType;
    /**
     * Seconds; 0 means the call was never saved.
     */
    private long createTime;
    private String message = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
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

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    /**
     * Title shown for the ringtone: the default label for "", the silent label as it is, else the
     * title RingtoneManager gives the URI.
     */
    public String getRingName(Context context) {
        // A stored "null" or "NULL" is handled like "" and gets the default label.
        if (TextUtils.isEmpty(ringtone) || ringtone.equalsIgnoreCase("null")) {
            return context.getString(R.string.default_text);
        }
        if (ringtone.equals(context.getString(R.string.detailSilent))) {
            return ringtone;
        }
        // A null Ringtone, or any exception while parsing the URI or reading the title, falls
        // through to the default label below.
        try {
            Ringtone r = RingtoneManager.getRingtone(context, Uri.parse(ringtone));
            if (r != null) {
                return r.getTitle(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getString(R.string.default_text);
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isPrivateNumber() {
        return privateNumber;
    }

    public void setPrivateNumber(boolean privateNumber) {
        this.privateNumber = privateNumber;
    }

    public int getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(int talkTime) {
        this.talkTime = talkTime;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getRingDuration() {
        return ringDuration;
    }

    public void setRingDuration(int ringDuration) {
        this.ringDuration = ringDuration;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isRingEnabled() {
        return ringEnabled;
    }

    public void setRingEnabled(boolean ringEnabled) {
        this.ringEnabled = ringEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public boolean isMissed() {
        return missed;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDelayType() {
        return delayType;
    }

    public void setDelayType(int delayType) {
        this.delayType = delayType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            // Keys match the field names and deserialize must read the same ones; renaming a key
            // on one side only loses that field on the next read.
            json.put("id", id);
            json.put("uuid", uuid);
            json.put("name", name);
            json.put("number", number);
            json.put("photoPath", photoPath);
            json.put("voicePath", voicePath);
            json.put("ringtone", ringtone);
            json.put("vibrate", vibrate);
            json.put("privateNumber", privateNumber);
            json.put("talkTime", talkTime);
            json.put("repeatCount", repeatCount);
            json.put("repeatInterval", repeatInterval);
            json.put("ringDuration", ringDuration);
            json.put("ringVolume", ringVolume);
            json.put("type", type);
            json.put("showNotification", showNotification);
            json.put("status", status);
            json.put("mode", mode);
            json.put("ringEnabled", ringEnabled);
            json.put("enabled", enabled);
            json.put("lastRunTime", lastRunTime);
            json.put("missed", missed);
            json.put("duration", duration);
            json.put("time", time);
            json.put("delayType", delayType);
            json.put("createTime", createTime);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads text written by serialize. Null, empty or unreadable text leaves every field as it
     * is, and a missing key keeps its field.
     */
    public void deserialize(String data) {
        // Returning early keeps null and "" from reaching the parser, so an unset stored call
        // leaves a fresh Call with its defaults.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // Each opt call falls back to the field's current value, so the read overlays rather
            // than replaces: feeding {"name":"Ann"} into a new Call gives name Ann, with type
            // still 1 and vibrate still true.
            id = json.optLong("id", id);
            uuid = json.optLong("uuid", uuid);
            name = json.optString("name", name);
            number = json.optString("number", number);
            photoPath = json.optString("photoPath", photoPath);
            voicePath = json.optString("voicePath", voicePath);
            ringtone = json.optString("ringtone", ringtone);
            vibrate = json.optBoolean("vibrate", vibrate);
            privateNumber = json.optBoolean("privateNumber", privateNumber);
            // optInt coerces numeric strings, so "30" reads as 30, while a non-number such as
            // "abc" keeps the old value.
            talkTime = json.optInt("talkTime", talkTime);
            repeatCount = json.optInt("repeatCount", repeatCount);
            repeatInterval = json.optInt("repeatInterval", repeatInterval);
            ringDuration = json.optInt("ringDuration", ringDuration);
            ringVolume = json.optInt("ringVolume", ringVolume);
            type = json.optInt("type", type);
            showNotification = json.optBoolean("showNotification", showNotification);
            status = json.optInt("status", status);
            mode = json.optInt("mode", mode);
            ringEnabled = json.optBoolean("ringEnabled", ringEnabled);
            enabled = json.optBoolean("enabled", enabled);
            lastRunTime = json.optLong("lastRunTime", lastRunTime);
            missed = json.optBoolean("missed", missed);
            duration = json.optInt("duration", duration);
            // Without a "time" key the field keeps the moment this object was built, not any saved
            // time.
            time = json.optLong("time", time);
            delayType = json.optInt("delayType", delayType);
            createTime = json.optLong("createTime", createTime);
            message = json.optString("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
