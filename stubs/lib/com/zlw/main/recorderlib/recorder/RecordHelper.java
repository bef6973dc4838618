/*
 * Stand-in for the recorder library com.zlw.main.recorderlib (not served by any registry):
 * the recorder states. IDLE before the first start or after a failure, RECORDING while
 * recording, STOP when stopped (a file is written), CANCEL when cancelled (no file).
 */
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState {
        IDLE,
        RECORDING,
        STOP,
        CANCEL
    }
}
