/*
 * Reads "title" and "videoid" from the starting intent, shows the title, and loads the video's
 * embed page in a WebView with JavaScript on. The record button toggles on whether recorder is
 * null: null means idle, so a tap starts a new recording, and otherwise it stops and releases the
 * current one. onPause stops any running recording, so leaving the screen still saves the file.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays the chosen karaoke video and records the singer into KaraokeRecord, where MyVoice lists
 * the recordings.
 */
public class MusicPlayer extends Activity {
    MediaRecorder recorder;
    Button record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        WebView video = (WebView) findViewById(R.id.video);
        video.getSettings().setJavaScriptEnabled(true);
        video.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("videoid"));
        record = (Button) findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    void startRecording() {
        File folder = new File(Environment.getExternalStorageDirectory(), "KaraokeRecord");
        folder.mkdirs();
        // Names the file by local time: for example, 8:40:15 pm on 12 December 2026 gives
        // 12-12-2026-08-40-15-PM. hh is the 12-hour clock, and Locale.US keeps the AM/PM marker in
        // English.
        String name = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss-a", Locale.US).format(new Date());
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, format, encoder and output file set in this order before
        // prepare, and prepare must come before start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(new File(folder, name + ".mp3").getPath());
        try {
            recorder.prepare();
            recorder.start();
            record.setText(R.string.stop);
            record.setBackgroundColor(0xFFC62828);
        } catch (IOException e) {
            Log.e("MusicPlayer", "Recording failed", e);
            // Releasing and clearing recorder on failure leaves the button idle, so the next tap
            // tries again.
            recorder.release();
            recorder = null;
        }
    }

    void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        record.setText(R.string.record);
        record.setBackgroundColor(0xFF2E7D32);
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            stopRecording();
        }
    }
}
