/*
 * Stand-in for the recorder library com.zlw.main.recorderlib (not served by any registry):
 * records 16 kHz mono 16-bit PCM from android.media.AudioRecord on its own thread, hands each
 * buffer to the data listener and encodes it to MP3 with the jump3r encoder (de.sciss:jump3r)
 * into the file set by changeRecordDir. stop() ends in STOP and the result listener gets the
 * file; cancel() ends in CANCEL and the file is deleted; failures go to onError.
 * Written from this app's callers; only the members they use.
 */
package com.zlw.main.recorderlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int SAMPLE_RATE = 16000;
    private static final RecordManager INSTANCE = new RecordManager();

    private volatile RecordState state = RecordState.IDLE;
    private boolean showLog;
    private int buffSize = 512;
    private String recordPath;
    private Thread recordThread;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private RecordDataListener dataListener;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored in this stub, which records on a plain thread; the recorder library
     * keeps the context to start its own recording service.
     */
    public void init(Context context, boolean showLog) {
        this.showLog = showLog;
    }

    /**
     * MP3 is the only format this stand-in writes.
     */
    public void changeFormat(RecordConfig.RecordFormat format) {
    }

    /**
     * Samples (16-bit) per data callback.
     */
    public void changeBuffSize(int buffSize) {
        this.buffSize = buffSize;
    }

    /**
     * Full path of the file the next recording is written to.
     */
    public void changeRecordDir(String recordPath) {
        this.recordPath = recordPath;
    }

    public void cleanListener() {
        stateListener = null;
        resultListener = null;
        dataListener = null;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        dataListener = listener;
    }

    public RecordState getState() {
        return state;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (state == RecordState.RECORDING) {
            return;
        }
        // The previous recording finishes its file and callbacks first.
        Thread previous = recordThread;
        if (previous != null && previous != Thread.currentThread()) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AudioRecord record = null;
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, buffSize * 2));
            record.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "start", e);
        }
        if (record == null || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (record != null) {
                record.release();
            }
            error("录音启动失败，麦克风不可用");
            return;
        }
        final AudioRecord audioRecord = record;
        final File file = new File(recordPath).getAbsoluteFile();
        file.getParentFile().mkdirs();
        state = RecordState.RECORDING;
        notifyState(RecordState.RECORDING);
        recordThread = new Thread(() -> record(audioRecord, file), TAG);
        recordThread.start();
    }

    public void stop() {
        if (state == RecordState.RECORDING) {
            state = RecordState.STOP;
        }
    }

    public void cancel() {
        if (state == RecordState.RECORDING) {
            state = RecordState.CANCEL;
        }
    }

    private void record(AudioRecord record, File file) {
        byte[] pcm = new byte[buffSize * 2];
        try (FileOutputStream out = new FileOutputStream(file)) {
            LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                    32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            while (state == RecordState.RECORDING) {
                int size = record.read(pcm, 0, pcm.length);
                if (size < 0) {
                    throw new IOException("AudioRecord.read: " + size);
                }
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, size, mp3));
                RecordDataListener listener = dataListener;
                if (listener != null) {
                    listener.onData(Arrays.copyOf(pcm, size));
                }
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            encoder.close();
        } catch (Exception e) {
            Log.e(TAG, "record", e);
            state = RecordState.IDLE;
            file.delete();
            error("录音失败：" + e.getMessage());
            return;
        } finally {
            record.stop();
            record.release();
        }
        RecordState end = state;
        if (end == RecordState.CANCEL) {
            file.delete();
        }
        notifyState(end);
        RecordResultListener listener = resultListener;
        if (end == RecordState.STOP && listener != null) {
            listener.onResult(file);
        }
    }

    private void notifyState(RecordState newState) {
        if (showLog) {
            Log.d(TAG, "state: " + newState);
        }
        RecordStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChange(newState);
        }
    }

    private void error(String message) {
        RecordStateListener listener = stateListener;
        if (listener != null) {
            listener.onError(AudioRecord.ERROR, message);
        }
    }
}
