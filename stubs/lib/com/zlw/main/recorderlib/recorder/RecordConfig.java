/*
 * Stand-in for the recorder library com.zlw.main.recorderlib (not served by any registry):
 * the recording format; this stand-in writes MP3 only. Written from this app's callers.
 */
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat {
        MP3
    }
}
