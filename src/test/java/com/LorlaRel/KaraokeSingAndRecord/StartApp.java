/*
 * start prepares KaraokeRecord and MainActivity, then calls show once per pager page, page 0
 * before page 1. show gives background work real time to finish, lays the window out at 480 by 800
 * pixels, lists the adapter's rows and renders the decor view into a bitmap. NATIVE graphics mode
 * makes that drawing produce real pixels.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (not a test: it asserts nothing).
 * mvn test -Dtest=StartApp [-Dsongs=FOLDER]: copies FOLDER's mp3 files into KaraokeRecord, starts
 * MainActivity with the YouTube stand-in running, prints both pages' rows and saves
 * target/song_list.png and target/my_voice.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        stubs.YouTubeStandIn.start();
        String songs = System.getProperty("songs");
        // Without -Dsongs, or when the folder cannot be listed, mp3s is null and nothing is
        // copied; the name check ignores case, so .MP3 files count too.
        File[] mp3s = songs == null ? null : new File(songs).listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
        if (mp3s != null) {
            File folder = new File(Environment.getExternalStorageDirectory(), "KaraokeRecord");
            folder.mkdirs();
            for (File mp3 : mp3s) {
                // Files.copy without options throws if a file with that name is already in
                // KaraokeRecord.
                Files.copy(mp3.toPath(), new File(folder, mp3.getName()).toPath());
            }
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        show(activity, pager, 0, "Song List: " + ((TextView) activity.findViewById(R.id.category)).getText(), "song_list");
        show(activity, pager, 1, "My Voice", "my_voice");
    }

    private static void show(MainActivity activity, ViewPager pager, int page, String heading, String file) throws Exception {
        pager.setCurrentItem(page, false);
        View root = activity.getWindow().getDecorView();
        // Each pass sleeps 100 ms of real time and advances the main looper by 100 ms, about three
        // seconds in all. Measure and layout are redone each pass so the list creates rows for
        // data that has arrived.
        for (int i = 0; i < 30; i++) { // the search and the thumbnails run on their own threads, as on a device
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        System.out.println(heading);
        ListView list = (ListView) (page == 0 ? activity.findViewById(android.R.id.list) : activity.findViewById(R.id.gridView1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter with no convertView, so every row is printed,
            // not only those laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            // Line breaks become spaces, so a date-named recording's "12-12-2026\n08:40 PM" prints
            // on one line.
            System.out.println("  " + ((TextView) row.findViewById(page == 0 ? R.id.title : R.id.textslide)).getText().toString().replace("\n", " "));
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + file + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
