/*
 * Detects phone models from android.os.Build and records a device type, and for most models a
 * device option, through AppUtils. Detection runs only when the installed version name differs
 * from the one stored in preferences. applyDeviceFixes is the entry point: it compares versions,
 * stores the new one, then calls each apply*Fix in a fixed order, with two of them gated by screen
 * height. Each apply*Fix reads and sets its own boolean flag in the AppUtils preferences before
 * looking at Build, so a check that ran once is skipped on later version changes for as long as
 * its flag stays set. Each one returns true only when it matched and wrote values.
 */
package com.dralavia.fakecall.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DeviceFixes {

    /**
     * Runs every device check once after each change of the app version.
     */
    public static void applyDeviceFixes(Context context, int screenHeight){
        // Stays empty unless the package lookup succeeds. The "" prefix turns a null versionName
        // into the text "null", which still differs from the saved default "" on a first run.
        String currentVersionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionName = ""+pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without a version name there is nothing to compare, so no check runs and no version
            // is saved.
            return;
        }
        // getSavedVersion returns "" when nothing is stored, so a first launch with a non-empty
        // version name enters this block. When the versions are equal, every check is skipped,
        // including the reads of the per-model flags.
        if (!currentVersionName.equals(getSavedVersion(context))) {
            // The version is stored before any check runs, so a launch with the same version skips
            // all checks even if an earlier pass did not reach the end.
            saveVersion(context, currentVersionName);
            // Checks run in this order, and one model string can satisfy several of them. For
            // example, a Samsung model containing N9006 passes both the Note 3 test and the later
            // S5 test for 9006, so both write a device type, and the S5 call writes last.
            applyGalaxyS4Fix(context);
            applyGalaxyS3Fix(context);
            applyGalaxyNote3Fix(context);
            applyGalaxyNote2Fix(context);
            applyHtcOneFix(context);
            applyHtcOneXFix(context);
            applyNexus5Fix(context);
            applyLgG2Fix(context);
            applySamsung5360Fix(context);
            applySonyL36hFix(context);
            applyGalaxyS5Fix(context);
            applyMotoGFix(context);
            applyGalaxyNote4Fix(context);
            applyGalaxyS6Fix(context);
            applyXiaomiLegacyFix(context);
            applyXiaomi60Fix(context);
            applyGalaxyNote5Fix(context);
            applyGalaxyS7Fix(context);

            // Huawei is tried only above 480 pixels of screen height. At or below that, its flag
            // is not set, so the check can still run after a later version change.
            if(screenHeight > 480) {
                applyHuaweiFix(context);
            }

            // Asus is tried only above 800 pixels; as with Huawei, a skipped call leaves its flag
            // unset for later.
            if(screenHeight > 800) {
                applyAsusFix(context);
            }
        }
    }

    /**
     * Returns false at once when its flag is set. Otherwise it sets the flag first, so the check
     * counts as done whether or not the model matches. A Samsung model containing I9508, I9502,
     * I959, I9505 or I9500 gets device type 12 and option 5.
     */
    public static boolean applyGalaxyS4Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isGalaxyS4Done(context)){
            return false;
        } else {
            markGalaxyS4Done(context);
        }

        // Adding "" turns a null MANUFACTURER into "null" instead of throwing, and trim drops
        // surrounding spaces before the case-insensitive comparison.
        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")){
            MODEL = android.os.Build.MODEL+"";
            // contains is case-sensitive, which is why each code is listed with both an upper- and
            // a lower-case first letter. Any prefix before the code, such as GT- or SCH-, does not
            // affect the match.
            if (MODEL.contains("I9508")||MODEL.contains("i9508")||MODEL.contains("I9502")||MODEL.contains("i9502")||
                    MODEL.contains("I959")||MODEL.contains("i959")||
                    MODEL.contains("I9505")||MODEL.contains("i9505")||MODEL.contains("I9500")||MODEL.contains("i9500")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 12);
                AppUtils.setDeviceOption(context, 5);
            }
        }
        return isSuccess;
    }

    /**
     * Same once-only pattern as the other checks: a Samsung model containing any listed code gets
     * device type 7 and option 5.
     */
    public static boolean applyGalaxyS3Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isGalaxyS3Done(context)){
            return false;
        } else {
            markGalaxyS3Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")){
            MODEL = android.os.Build.MODEL+"";
            // Substring matching lets full model names pass, e.g. SGH-I747 through I747 and
            // SGH-T999 through T999.
            if (MODEL.contains("i9300")||MODEL.contains("I9300")||
                    MODEL.contains("i9308")||MODEL.contains("I9308")||
                    MODEL.contains("i9305")||MODEL.contains("I9305")||
                    MODEL.contains("i939d")||MODEL.contains("I939D")||
                    MODEL.contains("i939")||MODEL.contains("I939")||
                    MODEL.contains("i535")||MODEL.contains("I535")||
                    MODEL.contains("e210s")||MODEL.contains("E210S")||
                    MODEL.contains("i747")||MODEL.contains("I747")||
                    MODEL.contains("t999")||MODEL.contains("T999")
                    ){
                isSuccess = true;
                AppUtils.setDeviceType(context, 7);
                AppUtils.setDeviceOption(context, 5);
            }
        }
        return isSuccess;
    }

    /**
     * A Samsung model matching any listed code gets device type 14 and option 5.
     */
    public static boolean applyGalaxyNote3Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isGalaxyNote3Done(context)){
            return false;
        } else {
            markGalaxyNote3Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")){
            MODEL = android.os.Build.MODEL+"";
            // LTE-A matches anywhere in a Samsung model string, on its own as well as alongside
            // one of the N900x codes.
            if (MODEL.contains("N9006")||MODEL.contains("n9006")|| MODEL.contains("N9002")||MODEL.contains("n9002")
                    || MODEL.contains("N9009")||MODEL.contains("n9009")|| MODEL.contains("N9008")||MODEL.contains("n9008")
                    || MODEL.contains("N9005")||MODEL.contains("n9005") ||MODEL.contains("LTE-A") ||MODEL.contains("lte-a")
                    ){
                isSuccess = true;
                AppUtils.setDeviceType(context, 14);
                AppUtils.setDeviceOption(context, 5);
            }
        }
        return isSuccess;
    }
    
    /**
     * A Samsung model containing N9100, N9108, N9109 or N9106, in either case, gets device type 23
     * and option 5.
     */
    public static boolean applyGalaxyNote4Fix(Context context) {
    	   String MODEL = "";
           String MANUFACTURER = "";
           boolean isSuccess = false;
           if (isGalaxyNote4Done(context)){
               return false;
           } else {
               markGalaxyNote4Done(context);
           }

           MANUFACTURER = android.os.Build.MANUFACTURER+"";
           MANUFACTURER = MANUFACTURER.trim();
           if (MANUFACTURER.equalsIgnoreCase("samsung")) {
               MODEL = android.os.Build.MODEL+"";
               if (MODEL.contains("N9100") || MODEL.contains("n9100")
               		|| MODEL.contains("N9108") || MODEL.contains("n9108") 
               		|| MODEL.contains("N9109") || MODEL.contains("n9109")
               		|| MODEL.contains("N9106") || MODEL.contains("n9106")
                       ){
                   isSuccess = true;
                   AppUtils.setDeviceType(context, 23);
                   AppUtils.setDeviceOption(context, 5);
               }
           }
           return isSuccess;
    }

    /**
     * Only N9200 or n9200 qualifies here; a match gets device type 28 and option 5.
     */
    public static boolean applyGalaxyNote5Fix(Context context) {
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isGalaxyNote5Done(context)){
            return false;
        } else {
            markGalaxyNote5Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")) {
            MODEL = android.os.Build.MODEL+"";
            if (MODEL.contains("N9200") || MODEL.contains("n9200")
                    ){
                isSuccess = true;
                AppUtils.setDeviceType(context, 28);
                AppUtils.setDeviceOption(context, 5);
            }
        }
        return isSuccess;
    }

    /**
     * A Samsung model matching any listed code gets device type 24 and option 5.
     */
    public static boolean applyGalaxyS6Fix(Context context) {
    	   String MODEL = "";
           String MANUFACTURER = "";
           boolean isSuccess = false;
           if (isGalaxyS6Done(context)){
               return false;
           } else {
               markGalaxyS6Done(context);
           }

           MANUFACTURER = android.os.Build.MANUFACTURER+"";
           MANUFACTURER = MANUFACTURER.trim();
           if (MANUFACTURER.equalsIgnoreCase("samsung")) {
               MODEL = android.os.Build.MODEL+"";
               // G920 and G925 also match longer names, e.g. SM-G920F or SM-G925F.
               if (MODEL.contains("G9200") || MODEL.contains("g9200")
               		|| MODEL.contains("G9208") || MODEL.contains("g9208") 
               		|| MODEL.contains("G9209") || MODEL.contains("g9209")
               		|| MODEL.contains("G9250") || MODEL.contains("g9250")
               		|| MODEL.contains("G920") || MODEL.contains("g920")
               		|| MODEL.contains("G925") || MODEL.contains("g925")
                       ){
                   isSuccess = true;
                   AppUtils.setDeviceType(context, 24);
                   AppUtils.setDeviceOption(context, 5);
               }
           }
           return isSuccess;
    }

    /**
     * A Samsung model containing one of the four listed codes gets device type 32 and option 5.
     */
    public static boolean applyGalaxyS7Fix(Context context) {
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isGalaxyS7Done(context)){
            return false;
        } else {
            markGalaxyS7Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")) {
            MODEL = android.os.Build.MODEL+"";
            // The exact codes are required, so SM-G930A, which holds neither G930F nor G9300, does
            // not match.
            if (MODEL.contains("G935F") || MODEL.contains("g935f")
                    || MODEL.contains("G930F") || MODEL.contains("g930f")
                    || MODEL.contains("G9300") || MODEL.contains("g9300")
                    || MODEL.contains("G9308") || MODEL.contains("g9308")
                    ){
                isSuccess = true;
                AppUtils.setDeviceType(context, 32);
                AppUtils.setDeviceOption(context, 5);
            }
        }
        return isSuccess;
    }

    /**
     * A Samsung model matching any listed code gets device type 8 and option 5.
     */
    public static boolean applyGalaxyNote2Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isGalaxyNote2Done(context)){
            return false;
        } else {
            markGalaxyNote2Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")){
            MODEL = android.os.Build.MODEL+"";
            // N719 matches any model that contains it, e.g. SCH-N719.
            if (MODEL.contains("N7100")||MODEL.contains("n7100")|| MODEL.contains("N7102")||MODEL.contains("n7102")
                    || MODEL.contains("N7105")||MODEL.contains("n7105")|| MODEL.contains("N7108")||MODEL.contains("n7108")
                    || MODEL.contains("N719")||MODEL.contains("n719")
                    ){
                isSuccess = true;
                AppUtils.setDeviceType(context, 8);
                AppUtils.setDeviceOption(context, 5);
            }
        }
        return isSuccess;
    }

    /**
     * An HTC model matching the name or one of the listed codes gets device type 13 and option 10.
     */
    public static boolean applyHtcOneFix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isHtcOneDone(context)){
            return false;
        } else {
            markHtcOneDone(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("HTC")){
            MODEL = android.os.Build.MODEL+"";
            // The name test is an exact equals, so "HTC One X" fails it and passes here only if it
            // contains one of the listed codes.
            if (MODEL.equals("HTC One")||
                    MODEL.contains("802t")||MODEL.contains("802T")||
                    MODEL.contains("802d")||MODEL.contains("802D")||
                    MODEL.contains("802w")||MODEL.contains("802W")||
                    MODEL.contains("801e")||MODEL.contains("801E")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 13);
                AppUtils.setDeviceOption(context, 10);
            }
        }
        return isSuccess;
    }

    /**
     * An HTC model matching the name or a listed code gets device type 15 and option 3.
     */
    public static boolean applyHtcOneXFix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isHtcOneXDone(context)){
            return false;
        } else {
            markHtcOneXDone(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("HTC")){
            MODEL = android.os.Build.MODEL+"";
            // As with the One check, the name must equal "HTC One X" exactly; other names need one
            // of the listed codes.
            if (MODEL.equals("HTC One X")||
                    MODEL.contains("s720e")||MODEL.contains("S720E")||
                    MODEL.contains("s720t")||MODEL.contains("S720T")||
                    MODEL.contains("x720d")||MODEL.contains("X720D")
                    ){
                isSuccess = true;
                AppUtils.setDeviceType(context, 15);
                AppUtils.setDeviceOption(context, 3);
            }
        }
        return isSuccess;
    }

    /**
     * The manufacturer must be lge and the model must contain "Nexus 5"; a match gets device type
     * 16 and option 2.
     */
    public static boolean applyNexus5Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isNexus5Done(context)){
            return false;
        } else {
            markNexus5Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("lge")){
            MODEL = android.os.Build.MODEL+"";
            // This is a substring test, so any lge model name beginning with Nexus 5 also passes.
            if (MODEL.contains("Nexus 5")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 16);
                AppUtils.setDeviceOption(context, 2);
            }
        }
        return isSuccess;
    }

    /**
     * An lge model containing D802 gets device type 17 and option 2. Only the upper-case spelling
     * is tested.
     */
    public static boolean applyLgG2Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isLgG2Done(context)){
            return false;
        } else {
            markLgG2Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("lge")){
            MODEL = android.os.Build.MODEL+"";
            if (MODEL.contains("D802")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 17);
                AppUtils.setDeviceOption(context, 2);
            }
        }
        return isSuccess;
    }

    /**
     * A Samsung model containing 5360, 5830 or 5302 gets device type 19 and option 4.
     */
    public static boolean applySamsung5360Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isSamsung5360Done(context)){
            return false;
        } else {
            markSamsung5360Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")){
            MODEL = android.os.Build.MODEL+"";
            // The codes are digits only, so any letter prefix or suffix passes, e.g. GT-S5830i.
            if (MODEL.contains("5360")||MODEL.contains("5830")||MODEL.contains("5302")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 19);
                AppUtils.setDeviceOption(context, 4);
            }
        }
        return isSuccess;
    }

    /**
     * A sony model containing 6602 or 6603, e.g. C6603, gets device type 20 and option 7.
     */
    public static boolean applySonyL36hFix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isSonyL36hDone(context)){
            return false;
        } else {
            markSonyL36hDone(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("sony")){
            MODEL = android.os.Build.MODEL+"";
            if (MODEL.contains("6602")||MODEL.contains("6603")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 20);
                AppUtils.setDeviceOption(context, 7);
            }
        }
        return isSuccess;
    }

    /**
     * A Samsung model containing 9006, 9008 or 9009, or G900H in either case, gets device type 21
     * and option 5.
     */
    public static boolean applyGalaxyS5Fix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isGalaxyS5Done(context)){
            return false;
        } else {
            markGalaxyS5Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("samsung")){
            MODEL = android.os.Build.MODEL+"";
            // The digit-only codes also match strings such as SM-N9006, which the Note 3 check
            // earlier in the sequence matches as well.
            if (MODEL.contains("9006")||MODEL.contains("9008")||MODEL.contains("9009")||MODEL.contains("g900h")||MODEL.contains("G900H")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 21);
                AppUtils.setDeviceOption(context, 5);
            }
        }
        return isSuccess;
    }

    /**
     * A motorola model containing XT1033 gets device type 22 and option 2.
     */
    public static boolean applyMotoGFix(Context context){
        String MODEL = "";
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isMotoGDone(context)){
            return false;
        } else {
            markMotoGDone(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("motorola")){
            MODEL = android.os.Build.MODEL+"";
            if (MODEL.contains("XT1033")){
                isSuccess = true;
                AppUtils.setDeviceType(context, 22);
                AppUtils.setDeviceOption(context, 2);
            }
        }
        return isSuccess;
    }

    /**
     * The manufacturer alone decides here: there is no model test and no device option. A huawei
     * device gets device type 29.
     */
    public static boolean applyHuaweiFix(Context context){
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isHuaweiDone(context)){
            return false;
        } else {
            markHuaweiDone(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("huawei")){
            isSuccess = true;
            AppUtils.setDeviceType(context, 29);
        }
        return isSuccess;
    }

    /**
     * The manufacturer alone decides: an asus device gets device type 30, and no device option is
     * written.
     */
    public static boolean applyAsusFix(Context context){
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isAsusDone(context)){
            return false;
        } else {
            markAsusDone(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("asus")){
            isSuccess = true;
            AppUtils.setDeviceType(context, 30);
        }
        return isSuccess;
    }


    /**
     * A xiaomi device below API level 21 (LOLLIPOP) gets device type 25; no option is written.
     */
    public static boolean applyXiaomiLegacyFix(Context context) {
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isXiaomiLegacyDone(context)){
            return false;
        } else {
            markXiaomiLegacyDone(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        // The SDK test splits Xiaomi devices with applyXiaomi60Fix, below 21 here and 21 or above
        // there. For the same SDK value at most one of the two matches, while both set their
        // flags.
        if (MANUFACTURER.equalsIgnoreCase("xiaomi") && AppUtils.getSdkVersion() < android.os.Build.VERSION_CODES.LOLLIPOP){
            isSuccess = true;
            AppUtils.setDeviceType(context, 25);
        }
        return isSuccess;
    }

    /**
     * A xiaomi device at API level 21 or above gets device type 31; no option is written.
     */
    public static boolean applyXiaomi60Fix(Context context) {
        String MANUFACTURER = "";
        boolean isSuccess = false;
        if (isXiaomi60Done(context)){
            return false;
        } else {
            markXiaomi60Done(context);
        }

        MANUFACTURER = android.os.Build.MANUFACTURER+"";
        MANUFACTURER = MANUFACTURER.trim();
        if (MANUFACTURER.equalsIgnoreCase("xiaomi") && AppUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.LOLLIPOP){
            isSuccess = true;
            AppUtils.setDeviceType(context, 31);
        }
        return isSuccess;
    }

    /**
     * Stores the version name that applyDeviceFixes compares against. commit writes synchronously,
     * and its boolean result is ignored.
     */
    public static void saveVersion(Context context, String v) {
        AppUtils.getPreferences(context).edit().putString("version", v).commit();
    }
    /**
     * Returns "" when no version has been stored yet.
     */
    private static String getSavedVersion(Context context) {
        return AppUtils.getPreferences(context).getString("version", "");
    }

    /**
     * Each check has its own is/mark pair on a distinct boolean key in the same preferences. The
     * keys default to false, and each mark writes true with a synchronous commit. No method here
     * sets a key back to false.
     */
    private static boolean isMotoGDone(Context context){
        return  AppUtils.getPreferences(context).getBoolean("moto_g", false);
    }
    private static void markMotoGDone(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("moto_g", true).commit();
    }
    private static boolean isNexus5Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("google_nexus5", false);
    }
    private static void markNexus5Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("google_nexus5", true).commit();
    }
    private static boolean isLgG2Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("lg_g2", false);
    }
    private static void markLgG2Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("lg_g2", true).commit();
    }
    private static boolean isGalaxyS4Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_s4", false);
    }
    private static void markGalaxyS4Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_s4", true).commit();
    }
    private static boolean isGalaxyS3Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_s3", false);
    }
    private static void markGalaxyS3Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_s3", true).commit();
    }
    private static boolean isGalaxyNote2Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_note2", false);
    }
    private static void markGalaxyNote2Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_note2", true).commit();
    }
    private static boolean isGalaxyNote3Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_note3", false);
    }
    private static void markGalaxyNote3Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_note3", true).commit();
    }
    private static boolean isGalaxyNote4Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_note4", false);
    }
    private static void markGalaxyNote4Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_note4", true).commit();
    }
    private static boolean isGalaxyNote5Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_note5", false);
    }
    private static void markGalaxyNote5Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_note5", true).commit();
    }
    private static boolean isGalaxyS7Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_s7", false);
    }
    private static void markGalaxyS7Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_s7", true).commit();
    }
    private static boolean isHtcOneDone(Context context){
        return  AppUtils.getPreferences(context).getBoolean("htc_one", false);
    }
    private static void markHtcOneDone(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("htc_one", true).commit();
    }
    private static boolean isHtcOneXDone(Context context){
        return  AppUtils.getPreferences(context).getBoolean("htc_one_x", false);
    }
    private static void markHtcOneXDone(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("htc_one_x", true).commit();
    }
    private static boolean isSamsung5360Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_5360", false);
    }
    private static void markSamsung5360Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_5360", true).commit();
    }
    private static boolean isSonyL36hDone(Context context){
        return  AppUtils.getPreferences(context).getBoolean("sony_l36h", false);
    }
    private static void markSonyL36hDone(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("sony_l36h", true).commit();
    }
    private static boolean isGalaxyS5Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_s5", false);
    }
    private static void markGalaxyS5Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_s5", true).commit();
    }
    private static boolean isGalaxyS6Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("samsung_s6", false);
    }
    private static void markGalaxyS6Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("samsung_s6", true).commit();
    }

    /**
     * The legacy Xiaomi check uses the key xiaomi and the newer one uses xiaomi60. Renaming either
     * key would make that check run again on the next version change.
     */
    private static boolean isXiaomiLegacyDone(Context context){
        return  AppUtils.getPreferences(context).getBoolean("xiaomi", false);
    }
    private static void markXiaomiLegacyDone(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("xiaomi", true).commit();
    }
    private static boolean isXiaomi60Done(Context context){
        return  AppUtils.getPreferences(context).getBoolean("xiaomi60", false);
    }
    private static void markXiaomi60Done(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("xiaomi60", true).commit();
    }
    private static boolean isHuaweiDone(Context context){
        return  AppUtils.getPreferences(context).getBoolean("huawei", false);
    }
    private static void markHuaweiDone(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("huawei", true).commit();
    }
    private static boolean isAsusDone(Context context){
        return  AppUtils.getPreferences(context).getBoolean("asus", false);
    }
    private static void markAsusDone(Context context){
        AppUtils.getPreferences(context).edit().putBoolean("asus", true).commit();
    }

}
