/*
 * Binds each search result map to a row: getView reads "title", "check" and "url", and the
 * Thumbnail task fetches thumbnail bytes on AsyncTask's thread pool into a cache keyed by url, so
 * a row bound again is drawn at once. A tap on an unsaved mark runs the same task with no view;
 * that stores the song in DataBaseHandler and SongList.savedContacts, sets its "check" to "yes"
 * and redraws the list.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The search results: each row shows the video's title, its thumbnail loaded off the main thread,
 * and a mark for its "check" flag; tapping the mark of an unsaved row saves the video.
 */
public class LazyAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<HashMap<String, String>> data;
    /**
     * Filled from pool threads and read on the main thread, hence a concurrent map; entries are
     * never removed.
     */
    private final ConcurrentHashMap<String, byte[]> thumbnails = new ConcurrentHashMap<String, byte[]>();

    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        // A copy, so that a search refilling contactList leaves the rows shown until it ends.
        this.data = new ArrayList<HashMap<String, String>>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A reused convertView keeps its old listener and tag, so each is set again below for
            // this position.
            row = activity.getLayoutInflater().inflate(R.layout.song_row, parent, false);
        }
        final HashMap<String, String> song = data.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(song.get("title"));
        ImageView mark = (ImageView) row.findViewById(R.id.mark);
        mark.setImageResource("yes".equals(song.get("check")) ? R.drawable.saved : R.drawable.unsaved);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"yes".equals(song.get("check"))) {
                    new Thumbnail(song, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        // The tag names the url this view now waits for; onPostExecute drops any result whose url
        // no longer matches, as happens when the view was reused for another song.
        thumbnail.setTag(song.get("url"));
        byte[] bytes = thumbnails.get(song.get("url"));
        if (bytes != null) {
            thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            // Cleared so that a reused view does not show the previous song's picture while this
            // one loads.
            thumbnail.setImageDrawable(null);
            new Thumbnail(song, thumbnail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return row;
    }

    /**
     * Fetches a song's thumbnail, unless it is already held; then shows it in view, or, with no
     * view, saves the song with the thumbnail as its image.
     */
    private class Thumbnail extends AsyncTask<Void, Void, byte[]> {
        private final HashMap<String, String> song;
        private final ImageView view;
        private final String url;

        Thumbnail(HashMap<String, String> song, ImageView view) {
            this.song = song;
            this.view = view;
            this.url = song.get("url");
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            byte[] bytes = thumbnails.get(url);
            // A cached entry skips the network; a failed read is not cached, so a later bind tries
            // again.
            if (bytes == null && (bytes = ServiceHandler.read(url)) != null) {
                thumbnails.put(url, bytes);
            }
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            if (view == null) {
                Contact contact = new Contact(song.get("videoId"), song.get("title"), url, bytes);
                new DataBaseHandler(activity).addContact(contact);
                SongList.savedContacts.add(contact);
                // The constructor copies only the list, not the maps, so this flag also changes in
                // the list the adapter was built from.
                song.put("check", "yes");
                notifyDataSetChanged();
            } else if (bytes != null && url.equals(view.getTag())) {
                view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        }
    }
}
