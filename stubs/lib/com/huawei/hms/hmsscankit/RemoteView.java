// Stand-in for the Huawei scan kit's RemoteView, which no registry serves: a dark view standing for the
// camera preview. It decodes nothing from a camera; it keeps the light state and opens the gallery picker.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {
    // ScanActivity.REQUEST_CODE_PHOTO
    private static final int REQUEST_CODE_PHOTO = 0x1113;

    private final Activity activity;
    private OnLightVisibleCallBack lightCallback;
    private OnResultCallback resultCallback;
    private boolean lightOn;
    private boolean scanPaused;

    private RemoteView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.DKGRAY);
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightCallback = callback;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        if (lightCallback != null) {
            lightCallback.onVisibleChanged(true);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void pauseContinuouslyScan() {
        scanPaused = true;
    }

    public void resumeContinuouslyScan() {
        scanPaused = false;
    }

    public void selectPictureFromLocalFile() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        // The box and the formats only steer camera decoding, which this stand-in has none of.
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }
}
