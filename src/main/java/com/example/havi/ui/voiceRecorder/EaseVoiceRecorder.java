package com.example.havi.ui.voiceRecorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice clip at a time with MediaRecorder into the app's files dir (files/voice/),
 * as AMR, which the chat SDK sends as a voice message.
 */
public class EaseVoiceRecorder {
    /**
     * Returned by stopRecoding when nothing usable was recorded (the recorder could not start, or
     * the file is missing or empty).
     */
    private static final int FILE_INVALID = 401;

    private MediaRecorder recorder;
    private boolean isRecording;
    private long startTime;
    private String voiceFilePath;

    /**
     * The view hands in its handler for microphone updates; it ignores every message, so nothing is
     * posted to it.
     */
    public EaseVoiceRecorder(Handler handler) {
    }

    /**
     * Starts a new clip and returns its file path, or null when the recorder could not start (for
     * example without the microphone permission). A clip still running is discarded first.
     */
    public String startRecording(Context appContext) {
        // This must run before voiceFilePath is replaced; otherwise the running clip's file would
        // be left behind.
        discardRecording();
        File dir = new File(appContext.getFilesDir(), "voice");
        // The result is ignored. It is also false when the directory already exists.
        dir.mkdirs();
        // The millisecond timestamp keeps clips started at different moments from overwriting each
        // other.
        voiceFilePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder, then output file,
            // all before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFilePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            new File(voiceFilePath).delete();
            return null;
        }
        isRecording = true;
        // Taken after start, so setup time is not counted in the clip length.
        startTime = System.currentTimeMillis();
        return voiceFilePath;
    }

    /**
     * Stops the clip and returns its length in whole seconds; 0 (file deleted) when shorter than a
     * second, FILE_INVALID when nothing usable was recorded.
     */
    public int stopRecoding() {
        // Also reached after a failed start or a second stop.
        if (recorder == null) {
            return FILE_INVALID;
        }
        // Measured before release, and integer division truncates: 1999 ms gives 1 and 999 ms
        // gives 0.
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        release();
        File file = new File(voiceFilePath);
        if (!file.exists() || file.length() == 0) {
            file.delete();
            return FILE_INVALID;
        }
        // The clip is deleted but returns 0, not FILE_INVALID, so callers must check both.
        if (seconds == 0) {
            file.delete();
        }
        return seconds;
    }

    /**
     * Stops a running clip and deletes its file.
     */
    public void discardRecording() {
        if (recorder != null) {
            release();
            // voiceFilePath keeps naming the deleted file.
            new File(voiceFilePath).delete();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    private void release() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio data was captured; the file is then empty
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        isRecording = false;
    }
}
