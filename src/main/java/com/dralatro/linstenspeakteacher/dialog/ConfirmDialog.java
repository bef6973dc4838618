/*
 * Two-button confirm dialog; every constructor builds the bound layout at once and sizes the
 * window to 80% of screen width. The title and content setters hide their view when
 * TextUtil.isNotEmpty rejects the text, and the button labels are set separately. Clicks go to one
 * ClickEvent that is read at click time, so it can be set any time before the click. Neither
 * button dismisses the dialog, so the listener must do that.
 */
package com.dralatro.linstenspeakteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralatro.linstenspeakteacher.R;
import com.dralatro.linstenspeakteacher.databinding.DialogConfirmDialogBinding;
import com.dralatro.linstenspeakteacher.utils.TextUtil;

public class ConfirmDialog extends Dialog {

    private DialogConfirmDialogBinding mBinding;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected ConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_dialog, null);
        mBinding = DialogConfirmDialogBinding.bind(view);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.width = (int) (width * 0.8);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        // With no listener set, a click does nothing and the dialog stays open.
        mBinding.tvPositiveBtn.setOnClickListener(view1 -> {
            if(mEvent!=null){
                mEvent.onPositiveClicked();
            }
        });
        mBinding.tvNegativeBtn.setOnClickListener(view1 -> {
            if(mEvent!=null){
                mEvent.onNegativeClicked();
            }
        });
    }

    /**
     * This null initializer runs after super() returns but before initView() in each constructor,
     * and the click lambdas read the field only when a button is clicked.
     */
    private ClickEvent mEvent = null;

    public void setClickEvent(ClickEvent event) {
        mEvent = event;
    }

    public void setTitle(String title) {
        if (TextUtil.isNotEmpty(title)) {
            mBinding.tvDialogTitle.setVisibility(View.VISIBLE);
        } else {
            mBinding.tvDialogTitle.setVisibility(View.GONE);
        }
        mBinding.tvDialogTitle.setText(title);
    }

    public void setContent(String content) {
        if (TextUtil.isNotEmpty(content)) {
            mBinding.tvDialogContent.setVisibility(View.VISIBLE);
        } else {
            mBinding.tvDialogContent.setVisibility(View.GONE);
        }
        mBinding.tvDialogContent.setText(content);
    }

    public void setPosition(String str){
        mBinding.tvPositiveBtn.setText(str);
    }

    public void setNegative(String str){
        mBinding.tvNegativeBtn.setText(str);
    }

    /**
     * Callback for the two buttons; implementations decide whether to dismiss.
     */
    public interface ClickEvent {
        void onPositiveClicked();

        void onNegativeClicked();
    }
}
