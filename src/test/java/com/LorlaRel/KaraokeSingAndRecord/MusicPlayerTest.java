/*
 * Drives MusicPlayer's record button through Robolectric's MediaRecorder shadow. The first tap
 * starts recording, the second stops and saves, and the third starts again so the test can check
 * that pausing the activity stops it.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    @Test
    public void recordThenStopOrLeaveSavesADateNamedRecording() {
        Intent intent = new Intent().putExtra("videoid", "beatles0001").putExtra("title", "Hey Jude");
        ActivityController<MusicPlayer> controller = Robolectric.buildActivity(MusicPlayer.class, intent).setup();
        MusicPlayer player = controller.get();
        View record = player.findViewById(R.id.record);
        record.performClick();
        MediaRecorder recorder = player.recorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        File output = new File(shadow.getOutputPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "KaraokeRecord"), output.getParentFile());
        assertTrue(output.getParentFile().isDirectory());
        // The name must follow the date pattern, for example 12-12-2026-08-40-15-PM.mp3, with
        // two-digit fields and a four-digit year.
        assertTrue(output.getName(), output.getName().matches("\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d-(AM|PM)\\.mp3"));
        assertEquals(player.getString(R.string.stop), player.record.getText().toString());

        record.performClick();
        // shadow still belongs to the first recorder, which the second tap stopped and released;
        // player.recorder was cleared, which is why the third tap creates a new one.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(player.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals(player.getString(R.string.record), player.record.getText().toString());

        record.performClick();
        // The third tap made a new MediaRecorder, so it is read again; controller.pause() must
        // release it through onPause without any tap.
        recorder = player.recorder;
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
