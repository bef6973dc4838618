/*
 * Sets how the status bar and navigation bar look, through decor-view system UI visibility flags
 * and window layout flags. setDefaultSystemUiStyle applies the fullScreen style and registers a
 * listener that reapplies it whenever the system changes visibility, so the style returns after
 * the system alters the bars. fullScreen and hideAll both first clear FLAG_FULLSCREEN and reset
 * the view flags before setting their own, so either can follow the other. The remaining methods
 * set or clear single window flags directly.
 */
package com.dralatro.linstenspeakteacher.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemUiUtil {

    /**
     * 设置默认系统状态栏样式
     * @param window Window
     */
    public static void setDefaultSystemUiStyle(Window window) {
        changeSystemUi(window);
        // Replaces any visibility listener already set on this decor view.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        changeSystemUi(window);
                    }
                }
        );
    }

    /**
     * 改变状态栏样式
     * @param window Window
     */
    public static void changeSystemUi(Window window) {
        fullScreen(window);
    }

    /**
     * 全屏沉浸式状态栏
     * @param window
     */
    public static void fullScreen(Window window) {
        View decorView = window.getDecorView();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 清除隐藏状态栏的flag
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//复位全屏flag
        // Lays content out behind a status bar that stays visible, with dark icons from API 23 on;
        // LAYOUT_STABLE keeps the insets fixed as bars show or hide.
        decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    /**
     * 隐藏所有
     * @param window
     */
    public static void hideAll(Window window){
        View decorView = window.getDecorView();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 清除隐藏状态栏的flag
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//复位全屏flag

        //隐藏状态栏
        // This window flag hides the status bar independently of the view flags set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//加隐藏状态栏的flag

        // 隐藏虚拟按键，并且全屏
        decorView.setSystemUiVisibility(  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * 设置隐藏状态栏
     */
    public static void hideStatusBarByLP(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Edits the attributes and writes them back, which turns on the same flag that addFlags
        // would.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);

        // Lets the window extend beyond the screen edges, including the status bar area.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 设置为不可获取焦点
     * @param window Window
     */
    @Deprecated
    public static void setNotFocusableFlag(Window window) {
        // Mask and value are the same flag, so only FLAG_NOT_FOCUSABLE is turned on and other
        // flags are kept; the window then doesn't take key input focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 清除不可获取焦点限制
     * @param window Window
     */
    @Deprecated
    public static void cleanNotFocusableFlag(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
