/*
 * View binding for the main layout. inflate builds the view tree without a parent, and bind looks
 * up the web view by id and keeps it next to the root.
 */
package com.dralatro.linstenspeakteacher.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.dralatro.linstenspeakteacher.R;
import com.dralatro.linstenspeakteacher.view.MyWebView;

public final class ActivityMainBinding implements ViewBinding {
    private final View rootView;
    public final MyWebView web;

    private ActivityMainBinding(View rootView, MyWebView web) {
        this.rootView = rootView;
        this.web = web;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // No parent is given and attachToRoot is false, so the caller must attach the returned
        // root.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    public static ActivityMainBinding bind(View view) {
        // web is null if the layout has no view with that id.
        return new ActivityMainBinding(view, view.findViewById(R.id.web));
    }
}
