/*
 * Stand-in for the recorder library com.zlw.main.recorderlib (not served by any registry):
 * state changes and failures of the recorder, called on the thread that caused them.
 */
package com.zlw.main.recorderlib.recorder.listener;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(int errorCode, String error);
}
