/*
 * Checks the SongList page of MainActivity with stubs.YouTubeStandIn started before each test. It
 * covers the starting artist, the artist panel, the options-menu categories, the no-connection
 * alert, saving a song from its mark, opening a song in MusicPlayer, and a search that gets no
 * answer. AsyncTask work runs on the calling thread and idle() drains the main looper, so each
 * step's search has finished before its assertions run. Titles and flags are read from
 * MainActivity.contactList; marks and thumbnails are read from the list's rows.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    MainActivity activity;

    @Before
    public void startStandIn() throws Exception {
        stubs.YouTubeStandIn.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the looper after setup lets the first search and its thumbnails finish.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ListView songs() {
        return activity.findViewById(android.R.id.list);
    }

    String label() {
        return ((TextView) activity.findViewById(R.id.category)).getText().toString();
    }

    String titles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < songs().getAdapter().getCount(); i++) {
            // Reads the static contactList only up to the adapter's count, so it compares the
            // shown rows with the shared list's first entries.
            titles.append(MainActivity.contactList.get(i).get("title")).append(';');
        }
        return titles.toString();
    }

    int mark(int row) {
        return shadowOf(((ImageView) songs().getChildAt(row).findViewById(R.id.mark)).getDrawable()).getCreatedFromResId();
    }

    void category(int pos) {
        // Sends the same broadcast the options menu sends, so the test can try indexes that no
        // menu item carries.
        activity.sendBroadcast(new Intent("my.action.string").putExtra("pos", pos));
        idle();
    }

    @Test
    public void startShowsTheLabelledArtistsSongsWithThumbnails() {
        start();
        assertEquals("The Beatles", label());
        assertEquals("Hey Jude - The Beatles (Karaoke Version);Let It Be - The Beatles (Karaoke Version);"
                + "Yesterday - The Beatles (Karaoke Version);", titles());
        View row = songs().getChildAt(0);
        assertEquals("Hey Jude - The Beatles (Karaoke Version)", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void labelTogglesTheArtistPanelAndPickingAnArtistSearchesIt() {
        start();
        View panel = activity.findViewById(R.id.listviewvisible);
        ListView artists = activity.findViewById(R.id.listviewopen);
        activity.findViewById(R.id.category).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.category).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        activity.findViewById(R.id.category).performClick();
        // Picking the second artist, index 1, searches Elvis Presley, relabels the category and
        // hides the panel again.
        artists.performItemClick(null, 1, 1);
        idle();
        assertEquals("Elvis Presley", label());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("Can't Help Falling in Love - Elvis Presley (Karaoke);Suspicious Minds - Elvis Presley (Karaoke);", titles());

        // Index 16 gives Eminem, whose search yields no rows.
        artists.performItemClick(null, 16, 16);
        idle();
        assertEquals("Eminem", label());
        assertEquals(0, songs().getAdapter().getCount());
    }

    @Test
    public void menuCategorySearchesItAndAnUnknownOneChangesNothing() {
        start();
        // Menu item 3 is the "year 90's" category.
        shadowOf(activity).clickMenuItem(3);
        idle();
        assertEquals("year 90's", label());
        assertEquals("Smells Like Teen Spirit - Nirvana (Karaoke);My Heart Will Go On - Celine Dion (Karaoke);", titles());

        // pos 11 must leave the label and results of the previous search unchanged.
        category(11);
        assertEquals("year 90's", label());
        assertEquals("Smells Like Teen Spirit - Nirvana (Karaoke);My Heart Will Go On - Celine Dion (Karaoke);", titles());
    }

    @Test
    public void noConnectionShowsTheAlertAndSearchesNothing() {
        // contactList is static, so it is cleared first; otherwise results from an earlier test
        // could hide whether this start searched.
        MainActivity.contactList.clear();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_internet_connection), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.you_don_t_have_internet_connection_), shadowOf(alert).getMessage().toString());
        // No adapter is set when there is no connection.
        assertNull(songs().getAdapter());
        assertTrue(MainActivity.contactList.isEmpty());
    }

    @Test
    public void savedSongsAreFlaggedAndTheMarkSavesOne() {
        // beatles0002 is saved before start, so the second result must arrive flagged "yes" and
        // drawn with the saved mark.
        new DataBaseHandler(RuntimeEnvironment.getApplication()).addContact(new Contact("beatles0002", "Let It Be", "u", new byte[]{1}));
        start();
        assertEquals("no", MainActivity.contactList.get(0).get("check"));
        assertEquals("yes", MainActivity.contactList.get(1).get("check"));
        assertEquals("no", MainActivity.contactList.get(2).get("check"));
        assertEquals(R.drawable.saved, mark(1));
        assertEquals(R.drawable.unsaved, mark(2));

        // Tapping the third row's unsaved mark runs LazyAdapter's save path: the thumbnail is
        // fetched and stored with the song.
        songs().getChildAt(2).findViewById(R.id.mark).performClick();
        idle();
        List<Contact> saved = new DataBaseHandler(activity).getAllContacts();
        assertEquals(2, saved.size());
        assertEquals("beatles0003", saved.get(1).getVideoId());
        assertEquals("Yesterday - The Beatles (Karaoke Version)", saved.get(1).getVideoTitle());
        // More than 100 bytes shows that the fetched thumbnail was stored, not something like the
        // one-byte image saved above.
        assertTrue(saved.get(1).getImage().length > 100);
        // The flag changes in contactList too, because LazyAdapter's row maps are the same objects
        // as contactList's.
        assertEquals("yes", MainActivity.contactList.get(2).get("check"));
        assertEquals(R.drawable.saved, mark(2));

        // After another search through menu item 10, flags again come from what is saved:
        // beatles0003 comes first and is flagged.
        shadowOf(activity).clickMenuItem(10);
        idle();
        assertEquals("beatles0003", MainActivity.contactList.get(0).get("videoId"));
        assertEquals("yes", MainActivity.contactList.get(0).get("check"));
        assertEquals("no", MainActivity.contactList.get(1).get("check"));
    }

    @Test
    public void tappingASongOpensItInMusicPlayer() {
        start();
        // A second search has fetched Elvis Presley's songs, and the rows still show the first.
        ((ListView) activity.findViewById(R.id.listviewopen)).performItemClick(null, 1, 1);
        // The intent must carry the tapped row's song, beatles0002, and its position 1, not the
        // entry now held in contactList.
        songs().performItemClick(songs().getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("beatles0002", intent.getStringExtra("videoid"));
        assertEquals("Let It Be - The Beatles (Karaoke Version)", intent.getStringExtra("title"));
        assertEquals(1, intent.getIntExtra("pos", -1));

        // Starting MusicPlayer with that intent shows the title and loads the embed url built from
        // the id, with JavaScript enabled.
        MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, intent).setup().get();
        assertEquals("Let It Be - The Beatles (Karaoke Version)", ((TextView) player.findViewById(R.id.title)).getText().toString());
        WebView video = player.findViewById(R.id.video);
        assertEquals("https://www.youtube.com/embed/beatles0002", shadowOf(video).getLastLoadedUrl());
        assertTrue(video.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aServiceThatDoesNotAnswerLeavesTheList() {
        start();
        // The reserved .invalid domain never resolves, so makeServiceCall returns null.
        assertNull(new ServiceHandler().makeServiceCall("https://nowhere.invalid/youtube/v3/search", 1));
        activity.songList.searchUrl = "https://nowhere.invalid/youtube/v3/search?q=";
        // A search against that url gets no body and must leave the previous Beatles results in
        // contactList.
        category(3);
        assertEquals("Hey Jude - The Beatles (Karaoke Version);Let It Be - The Beatles (Karaoke Version);"
                + "Yesterday - The Beatles (Karaoke Version);", titles());
        assertFalse(MainActivity.contactList.isEmpty());
    }
}
