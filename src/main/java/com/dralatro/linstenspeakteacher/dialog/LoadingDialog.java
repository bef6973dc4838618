/*
 * Non-cancelable loading indicator with a spinning image and a percentage label. Views are found
 * in onCreate, which runs on the first show(); show() then registers on the default EventBus,
 * resets progress to 0% and restarts the rotation. Other code drives it by posting UpdateProgress
 * and DisMissDialog events, which arrive on the main thread, and dismiss() unregisters and stops
 * the animation. With localControl set, bus close events are ignored and the owner must call
 * dismiss() itself.
 */
package com.dralatro.linstenspeakteacher.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.linstenspeakteacher.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingDialog extends BaseDialog {
    private TextView title;
    private TextView progress;
    private ImageView imageView;
    private String titleStr = "加载中,请稍后";
    private boolean localControl = false;
    private Animation loadingAnima;

    public LoadingDialog(Activity activity) {
        super(activity);
        // The owner activity is required, because dismiss() closes the window only when
        // getOwnerActivity() is non-null and not finishing.
        setOwnerActivity(activity);
    }

    /**
     * @param activity        宿主界面
     * @param localControl    单次控制,用于进度的控制,true 不会通过eventbus 接收关闭通知
     */
    public LoadingDialog(Activity activity, boolean localControl) {
        super(activity);
        this.localControl = localControl;
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        title = findViewById(R.id.title);
        title.setText(titleStr);
        progress = findViewById(R.id.progress);
        imageView = findViewById(R.id.loading_anima);
        setCancelable(false);
        // The animation is loaded once and reused across shows.
        if (loadingAnima == null){
            loadingAnima = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_forever);
        }
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs first because it triggers onCreate, which sets progress and imageView.
        // Every show restarts at 0%. Each show registers on the bus, since dismiss() unregisters;
        // bus events posted before a show are not received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        upDateProcess(0);
        loadingAnima.cancel();
        imageView.clearAnimation();
        imageView.setAnimation(loadingAnima);
        loadingAnima.start();
    }

    /**
     * Needs onCreate to have run, because progress is assigned only there. The update is posted to
     * the label's queue, so it may be called from any thread and is applied later, in order.
     * Values are clamped: 150 shows 100%, 40 shows 40%, and -1 hides the label with 0% behind it.
     */
    public void upDateProcess(int process) {
        progress.post(() -> {
            int newProcess = process;
            if (newProcess < 0) {
                newProcess = 0;
                progress.setVisibility(View.INVISIBLE);
            } else if (newProcess > 100) {
                newProcess = 100;
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }
            String show = newProcess + "%";
            progress.setText(show);
        });
    }

    /**
     * 修改标题,未初始化时先保存,在 onCreate 中生效
     */
    @SuppressWarnings("unused")
    public void setTitle(String editTitle) {
        this.titleStr = editTitle;
        if (title != null)
            title.setText(titleStr);
    }

    /**
     * 关闭dialog
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissDialog(DisMissDialog none) {
        // Every registered non-local LoadingDialog receives the same close event, so one post
        // closes all of them.
        if (!localControl) {
            dismiss();
        }
    }

    /**
     * 刷新进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProgress(UpdateProgress updateProgress) {
        upDateProcess(updateProgress.progress);
    }

    @Override
    public void dismiss() {
        Activity ownerActivity = getOwnerActivity();
        if (null != ownerActivity && !ownerActivity.isFinishing()){
            super.dismiss();
        }
        // Unregistering runs even when the window was not closed, so a dialog left open on a
        // finishing activity stops receiving events.
        EventBus.getDefault().unregister(this);
        if (loadingAnima!=null){
            loadingAnima.cancel();
        }

    }

    public  static class UpdateProgress{
        public int progress ;
        public UpdateProgress(int process){progress = process;}
    }

    public static class DisMissDialog {
    }
}
