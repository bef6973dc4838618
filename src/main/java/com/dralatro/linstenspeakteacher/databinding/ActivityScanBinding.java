/*
 * View binding for the scan layout that holds only the root view. inflate creates the tree with no
 * parent, and bind wraps whatever view it is given.
 */
package com.dralatro.linstenspeakteacher.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.dralatro.linstenspeakteacher.R;

public final class ActivityScanBinding implements ViewBinding {
    private final View rootView;

    private ActivityScanBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityScanBinding inflate(LayoutInflater inflater) {
        // The tree is not attached, so the caller must add the returned root itself.
        return bind(inflater.inflate(R.layout.activity_scan, null, false));
    }

    public static ActivityScanBinding bind(View view) {
        return new ActivityScanBinding(view);
    }
}
