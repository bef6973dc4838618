/*
 * Stand-in for the recorder library com.zlw.main.recorderlib (not served by any registry):
 * receives the finished recording file after a stop.
 */
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
