/*
 * View binding for the web screen. bind looks up the back button, the title text and the web view
 * by id once and keeps them in final fields beside the root, and inflate builds the layout
 * detached before passing it to bind.
 */
package com.dralatro.linstenspeakteacher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dralatro.linstenspeakteacher.R;
import com.dralatro.linstenspeakteacher.view.MyWebView;

public final class ActivityWebBinding implements ViewBinding {
    private final View rootView;
    /**
     * Typed as plain View, so any clickable view in the layout can serve as the back button.
     */
    public final View btnBack;
    public final TextView tvTitle;
    public final MyWebView web;

    private ActivityWebBinding(View rootView, View btnBack, TextView tvTitle, MyWebView web) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.tvTitle = tvTitle;
        this.web = web;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityWebBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_web, null, false));
    }

    public static ActivityWebBinding bind(View view) {
        // Arguments follow the constructor order: back button, title, web view. A missing id
        // leaves that field null.
        return new ActivityWebBinding(view, view.findViewById(R.id.btn_back),
                view.findViewById(R.id.tv_title), view.findViewById(R.id.web));
    }
}
