/*
 * Opens a device maker's autostart or startup-manager screen by trying explicit component intents
 * one after another through ActivityUtils.tryStartActivity. Each method stops at the first
 * component that starts and returns whether any did. The home package comes from
 * ActivityUtils.getHomePackage, and either a package match or a manufacturer match is enough. The
 * methods share no state and can be called in any order.
 */
package com.dralavia.fakecall.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Each method opens a device maker's autostart or startup-manager screen. A method applies when
 * the home package is one of the listed packages or Build.MANUFACTURER matches, ignoring case.
 * Otherwise it returns false without starting anything.
 */
public class AutoStartHelper {

    public static boolean tryOpenHuaweiSettings(Context context) {
        try {
            // A null home package throws inside the try, as in every method here, so the result is
            // false even if the manufacturer would match.
            String homePackage = ActivityUtils.getHomePackage(context);
            if (homePackage.equals("com.huawei.android.launcher")
                    || homePackage.equals("com.huawei.android.internal.app")
                    || Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                // Unlike the two fallbacks below, this first intent is built without ACTION_MAIN
                // and names only the component.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
                boolean success = ActivityUtils.tryStartActivity(context, intent);
                // Each fallback runs only when every earlier candidate failed to start, so at most
                // one screen is opened.
                if (!success) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                    success = ActivityUtils.tryStartActivity(context, intent);
                }
                if (!success) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
                    success = ActivityUtils.tryStartActivity(context, intent);
                }
                // True as soon as any of the three candidates started; false only when all three
                // failed.
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when neither condition matched or when an exception was printed above.
        return false;
    }

    public static boolean tryOpenXiaomiSettings(Context context) {
        try {
            String homePackage = ActivityUtils.getHomePackage(context);
            if (homePackage.equals("com.miui.home")
                    || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                // Four candidates are tried in order, stopping at the first that starts.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                boolean success = ActivityUtils.tryStartActivity(context, intent);
                if (!success) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    // This second candidate is looked up in the settings package, not in the
                    // security-center package used by the other three.
                    intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
                    success = ActivityUtils.tryStartActivity(context, intent);
                }
                if(!success) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                    success = ActivityUtils.tryStartActivity(context, intent);
                }
                if(!success) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
                    success = ActivityUtils.tryStartActivity(context, intent);
                }
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean tryOpenAsusSettings(Context context) {
        try {
            String homePackage = ActivityUtils.getHomePackage(context);
            if (homePackage.equals("com.asus.launcher")
                    || Build.MANUFACTURER.equalsIgnoreCase("Asus")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
                // Only one candidate exists, so the method's result is that start attempt's
                // result.
                return ActivityUtils.tryStartActivity(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Also matches when the security package is the home package. Two candidates are tried in order.
     */
    public static boolean tryOpenLenovoSettings(Context context) {
        try {
            String homePackage = ActivityUtils.getHomePackage(context);
            if (homePackage.equals("com.lenovo.launcher")
                    || homePackage.equals("com.lenovo.security")
                    || Build.MANUFACTURER.equalsIgnoreCase("Lenovo")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
                // The second candidate is tried only if the first failed to start.
                boolean success = ActivityUtils.tryStartActivity(context, intent);
                if(!success) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
                    success = ActivityUtils.tryStartActivity(context, intent);
                }
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean tryOpenVivoSettings(Context context) {
        try {
            String homePackage = ActivityUtils.getHomePackage(context);
            if (homePackage.equals("com.bbk.launcher2")
                    || Build.MANUFACTURER.equalsIgnoreCase("Vivo")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                // A single candidate, so the result is that attempt's result.
                return ActivityUtils.tryStartActivity(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
