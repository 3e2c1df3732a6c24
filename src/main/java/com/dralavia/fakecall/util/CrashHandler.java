/*
 * Process-wide uncaught-exception handler that looks for signs that a crash came from ads or
 * WebView and calls AdHelper.disableAds for each sign it finds. It checks the exception type and
 * stack frames, the message, and the thread name. After the checks it always passes the crash to
 * the handler that was the default when this object was constructed.
 */
package com.dralavia.fakecall.util;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Crashes that look caused by ads or WebView turn ads off, then the default handler runs.
        StackTraceElement[] elements = e.getStackTrace();
        String type = "";
        if (e.getClass() != null) {
            type += e.getClass().getName();
        }
        // Only NullPointerException and IllegalArgumentException get a frame-by-frame scan;
        // SecurityException is checked by message instead, and other types skip this block.
        if (type.equals("java.lang.NullPointerException") || type.equals("java.lang.IllegalArgumentException")) {
            for (StackTraceElement element : elements) {
                // Appending "" turns a null into the text "null", so the contains checks cannot
                // throw.
                String className = element.getClassName() + "";
                if (className.contains("zo")) {
                    if (element.getMethodName().equals("a") && element.getLineNumber() == 172) {
                        AdHelper.disableAds(context);
                    }
                }

                if (className.contains("android.webkit.WebViewClassic")) {
                    AdHelper.disableAds(context);
                }

                if (className.contains("com.google.android.gms.ads")) {
                    AdHelper.disableAds(context);
                }

                if (className.contains("android.webkit.WebViewFactory")) {
                    AdHelper.disableAds(context);
                }

                if(className.contains("com.android.webview.chromium")) {
                    AdHelper.disableAds(context);
                }
            }
        } else if (type.equals("java.lang.SecurityException")) {
            // A null message becomes "null" here, so it simply fails the check.
            String s = e.getMessage() + "";
            if (s.contains("READ_GSERVICES")) {
                AdHelper.disableAds(context);
            }
        }

        // WebView could not be loaded
        String message = e.getMessage() + "";
        if (message.contains("Cannot load WebView")) {
            AdHelper.disableAds(context);
        }

        // The thread-name check applies to every exception type, not just those filtered above.
        if (t.getName() != null && t.getName().contains("AdWorker")) {
            AdHelper.disableAds(context);
        }

        // Runs after every check, so disabling ads never stops the crash from being handled the
        // usual way.
        defaultHandler.uncaughtException(t, e);
    }
}
