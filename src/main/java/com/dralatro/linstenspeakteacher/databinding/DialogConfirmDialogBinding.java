/*
 * View binding for the confirm dialog layout. bind resolves the title, content, positive and
 * negative text views by id in one pass and stores them in final fields, and inflate builds the
 * layout without a parent before calling bind.
 */
package com.dralatro.linstenspeakteacher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dralatro.linstenspeakteacher.R;

public final class DialogConfirmDialogBinding implements ViewBinding {
    private final View rootView;
    public final TextView tvDialogTitle;
    public final TextView tvDialogContent;
    /**
     * The buttons are TextViews, so both their labels and their click handling can be set.
     */
    public final TextView tvPositiveBtn;
    public final TextView tvNegativeBtn;

    private DialogConfirmDialogBinding(View rootView, TextView tvDialogTitle, TextView tvDialogContent,
                                       TextView tvPositiveBtn, TextView tvNegativeBtn) {
        this.rootView = rootView;
        this.tvDialogTitle = tvDialogTitle;
        this.tvDialogContent = tvDialogContent;
        this.tvPositiveBtn = tvPositiveBtn;
        this.tvNegativeBtn = tvNegativeBtn;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DialogConfirmDialogBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.dialog_confirm_dialog, null, false));
    }

    public static DialogConfirmDialogBinding bind(View view) {
        // Lookups run in constructor order (title, content, positive, negative), so swapping two
        // ids here would swap the fields without any error. A missing id leaves its field null.
        return new DialogConfirmDialogBinding(view, view.findViewById(R.id.tv_dialog_title),
                view.findViewById(R.id.tv_dialog_content), view.findViewById(R.id.tv_positive_btn),
                view.findViewById(R.id.tv_negative_btn));
    }
}
