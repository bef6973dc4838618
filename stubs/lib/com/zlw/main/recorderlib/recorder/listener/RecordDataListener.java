/*
 * Stand-in for the recorder library com.zlw.main.recorderlib (not served by any registry):
 * receives each recorded buffer (16-bit little-endian PCM) on the recording thread.
 */
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDataListener {
    void onData(byte[] data);
}
