/*
 * View binding for the alert dialog layout, exposing its title text and its button beside the
 * root. inflate creates the tree with no parent, and bind resolves both views by id.
 */
package com.dralatro.linstenspeakteacher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dralatro.linstenspeakteacher.R;

public final class DialogAlertBinding implements ViewBinding {
    private final View rootView;
    public final TextView tvDialogTitle;
    /**
     * Held as View, so without a cast only click handling and visibility are available.
     */
    public final View btnKnow;

    private DialogAlertBinding(View rootView, TextView tvDialogTitle, View btnKnow) {
        this.rootView = rootView;
        this.tvDialogTitle = tvDialogTitle;
        this.btnKnow = btnKnow;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DialogAlertBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.dialog_alert, null, false));
    }

    public static DialogAlertBinding bind(View view) {
        // A missing id leaves that field null; the lookups follow constructor order.
        return new DialogAlertBinding(view, view.findViewById(R.id.tv_dialog_title), view.findViewById(R.id.btn_know));
    }
}
