/*
 * Checks the MyVoice page inside MainActivity against files placed in KaraokeRecord: which names
 * it lists and how it shows them, the empty view, the play and pause icons, deleting a row, and
 * MyVoice.deleteFolder. Each test writes empty files, registers them with ShadowMediaPlayer so
 * playback can start, builds MainActivity and runs the main looper until idle. Rows, icons and the
 * playing source are then read from the list and from myVoice.mp.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyVoiceTest {
    /**
     * A name in MusicPlayer's date pattern, which the list should show as "12-12-2026\n08:40 PM";
     * SONG is an mp3 name outside that pattern and is shown as it stands.
     */
    static final String RECORDING = "12-12-2026-08-40-15-PM.mp3";
    static final String SONG = "duet.mp3";
    File folder;
    MyVoice myVoice;
    ListView list;

    @Before
    public void startStandIn() throws Exception {
        stubs.YouTubeStandIn.start();
        // AsyncTask work runs at once on the calling thread, so the list is complete after the
        // main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = new File(Environment.getExternalStorageDirectory(), "KaraokeRecord");
    }

    void start(String... names) throws Exception {
        for (String name : names) {
            folder.mkdirs();
            new File(folder, name).createNewFile();
            // Gives a 1000 ms duration and no preparation delay, so MediaPlayer can prepare and
            // play these empty files.
            ShadowMediaPlayer.addMediaInfo(source(name), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        myVoice = Robolectric.buildActivity(MainActivity.class).setup().get().myVoice;
        shadowOf(Looper.getMainLooper()).idle();
        list = myVoice.getView().findViewById(R.id.gridView1);
    }

    int row(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.textslide)).getText().toString().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    void tap(int row, int view) {
        list.getChildAt(row).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    int icon(int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.slide);
        // getCreatedFromResId names the drawable resource the icon's bitmap came from, so the
        // tests compare it with R.drawable.play or R.drawable.pause.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    DataSource source(String name) {
        return DataSource.toDataSource(new File(folder, name).getPath());
    }

    DataSource playing() {
        // Returns null when nothing is playing, so a stopped player and an idle one look the same
        // to the assertions.
        return myVoice.mp.isPlaying() ? shadowOf(myVoice.mp).getDataSource() : null;
    }

    @Test
    public void listsTheMp3FilesDateNamesAsDateOverTime() throws Exception {
        start(RECORDING, SONG, "lyrics.txt", "cover.jpg", "notes.txt");
        // Five files but two rows: only the mp3 files are listed.
        assertEquals(2, list.getAdapter().getCount());
        HashSet<String> rows = new HashSet<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textslide)).getText().toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("12-12-2026\n08:40 PM", SONG)), rows);
        assertEquals(View.GONE, myVoice.getView().findViewById(R.id.linvis).getVisibility());

        // Detaching and attaching rebuilds the fragment's view, and the rebuilt list must again
        // hold both files.
        myVoice.getFragmentManager().beginTransaction().detach(myVoice).commit();
        myVoice.getFragmentManager().executePendingTransactions();
        myVoice.getFragmentManager().beginTransaction().attach(myVoice).commit();
        myVoice.getFragmentManager().executePendingTransactions();
        assertEquals(2, ((ListView) myVoice.getView().findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void noRecordingsShowsTheEmptyView() throws Exception {
        start();
        assertEquals(View.VISIBLE, myVoice.getView().findViewById(R.id.linvis).getVisibility());
        // A second start with only a non-mp3 file must still show the empty view and the toast "No
        // File Found".
        start("notes.txt");
        assertEquals(View.VISIBLE, myVoice.getView().findViewById(R.id.linvis).getVisibility());
        assertEquals("No File Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconPlaysAndStopsItsRowsFile() throws Exception {
        start(RECORDING, SONG, "notes.txt");
        int recording = row("12-12-2026\n08:40 PM"), song = row(SONG);
        tap(recording, R.id.slide);
        assertEquals(source(RECORDING), playing());
        assertEquals(R.drawable.pause, icon(recording));
        tap(recording, R.id.slide);
        assertEquals(null, playing());
        assertEquals(R.drawable.play, icon(recording));

        // The recording plays again first, so tapping the song must switch playback and set the
        // recording's icon back to play.
        tap(recording, R.id.slide);
        tap(song, R.id.slide);
        assertEquals(source(SONG), playing());
        assertEquals(R.drawable.play, icon(recording));
        assertEquals(R.drawable.pause, icon(song));
        // Playback finishing must restore the play icon without any tap.
        shadowOf(myVoice.mp).invokeCompletionListener();
        assertEquals(R.drawable.play, icon(song));
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        start(RECORDING, SONG, "notes.txt");
        // SONG is playing when it is deleted; afterwards only the recording's row remains, at
        // position 0, and it can still be played.
        tap(row(SONG), R.id.slide);
        tap(row(SONG), R.id.delete);
        assertFalse(new File(folder, SONG).exists());
        assertEquals(1, list.getAdapter().getCount());
        tap(row("12-12-2026\n08:40 PM"), R.id.slide);
        assertEquals(source(RECORDING), playing());
        assertEquals(R.drawable.pause, icon(0));

        // Deleting the file outside the app leaves delete nothing to remove, so it shows a "not
        // exist" toast and the row stays.
        new File(folder, RECORDING).delete();
        tap(0, R.id.delete);
        assertEquals("not exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deleteFolderRemovesNestedFoldersAndFiles() throws Exception {
        File nested = new File(folder, "a/b");
        nested.mkdirs();
        new File(nested, "c.mp3").createNewFile();
        new File(folder, "d.mp3").createNewFile();
        MyVoice.deleteFolder(folder);
        assertFalse(folder.exists());
        // deleteFolder removes the folder along with its nested folder and files, but leaves the
        // folder's parent in place.
        assertTrue(folder.getParentFile().exists());
    }
}
