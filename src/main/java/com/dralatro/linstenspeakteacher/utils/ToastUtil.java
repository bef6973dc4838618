/*
 * Shows toasts from any thread by posting to the main handler that BaseApplication provides, using
 * the application context. A single Toast is kept in INSTANCE, and each new tip cancels the
 * previous one, so toasts replace each other rather than queue. Nothing is shown while
 * BaseApplication.instance reports the app as in the background.
 */
package com.dralatro.linstenspeakteacher.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dralatro.linstenspeakteacher.BaseApplication;

public class ToastUtil {
    private static Toast INSTANCE;
    private static Handler mainHandler;

    public static void showShortTip(String text) {
        showTip(text, Toast.LENGTH_SHORT);
    }

    public static void showShortTip(int resId) {
        // Resource-id overloads resolve the text through the application resources, so
        // BaseApplication.instance must be set before they are called.
        Context context = BaseApplication.instance;
        String text = context.getResources().getString(resId);
        showShortTip(text);
    }

    public static void showLongTip(String text) {
        showTip(text, Toast.LENGTH_LONG);
    }

    public static void showLongTip(int resId) {
        Context context = BaseApplication.instance;
        String text = context.getResources().getString(resId);
        showLongTip(text);
    }

    public static void showTip(int resId) {
        Context context = BaseApplication.instance;
        String text = context.getResources().getString(resId);
        showTip(text, Toast.LENGTH_SHORT);
    }

    public static void showTip(final String text, final int length) {
        if (mainHandler == null) {
            mainHandler = BaseApplication.instance.getMainHandler();
        }
        // The background check runs when showTip is called, not when the posted runnable later
        // runs.
        if (!BaseApplication.instance.isBackground()) {
            mainHandler.post(() -> {
                if(mainHandler == null) {
                    mainHandler = BaseApplication.instance.getMainHandler();
                }
                // Cancelling inside the posted runnable keeps cancel and show in order on the main
                // thread.
                if (INSTANCE != null) {
                    INSTANCE.cancel();
                }
                INSTANCE = Toast.makeText(BaseApplication.instance.getApplicationContext(), text, length);
                INSTANCE.show();
            });
        }
    }

    public static void cancelToast() {
        if (INSTANCE != null) {
            INSTANCE.cancel();
            INSTANCE = null;
        }
    }

}
