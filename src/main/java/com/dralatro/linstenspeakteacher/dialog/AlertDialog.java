/*
 * Single-button notice dialog. The constructor inflates and binds the layout, sizes the window and
 * sets the title, so the binding exists before any setter runs. Pressing the button passes null to
 * the optional consumer and then dismisses the dialog.
 */
package com.dralatro.linstenspeakteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.util.Consumer;

import com.dralatro.linstenspeakteacher.R;
import com.dralatro.linstenspeakteacher.databinding.DialogAlertBinding;

public class AlertDialog extends Dialog {

    private DialogAlertBinding mBinding;
    private Consumer mEvent;

    public AlertDialog(Context context,String title) {
        super(context);
        initView();
        mBinding.tvDialogTitle.setText(title);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert, null);
        mBinding = DialogAlertBinding.bind(view);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // The window is 80% of screen width; for example, a 1080 px wide screen gives 864 px,
        // truncated by the int cast.
        lp.width = (int) (width * 0.8);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        mBinding.btnKnow.setOnClickListener(view1 -> {
            if(mEvent!=null){
                // The consumer carries no value. It runs before dismiss(), so it sees the dialog
                // still showing.
                mEvent.accept(null);
            }
            dismiss();
        });
    }


    public void setTitle(String title) {
        mBinding.tvDialogTitle.setText(title);
    }

    public void setClickEvent(Consumer event){
        mEvent = event;
    }
}
