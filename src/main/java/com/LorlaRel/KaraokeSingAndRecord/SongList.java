package com.LorlaRel.KaraokeSingAndRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongList extends ListFragment {
    String searchTerm = "The%20Beatles";
    String searchUrl = "https://www.googleapis.com/youtube/v3/search?q=";
    /**
     * Joined after the search term, so it begins with an encoded space and "karaoke" to add that
     * word to every query, then sets the result count, the part, the type and the ordering.
     */
    static String searchOptions = "%20karaoke&key=YOUR_API_KEY&maxResults=50&part=snippet&type=video&order=relevance&access_token=";

    private ProgressDialog pDialog;
    LazyAdapter adapter;
    ProgressDialog progress;
    public static boolean checkbackground = false;
    ConnectionDetector cd;
    TextView category;
    String starttime;
    DataBaseHandler db;
    RelativeLayout bottomlayout;

    double minutes;
    BroadcastReceiver receive;
    View view;
    ListView listviewopen;

    boolean runcheck = false;
    /**
     * Artist names shown in listviewopen; a tapped row's position indexes this array, so the
     * adapter must list the entries in the same order.
     */
    String[] artists = new String[]
            {
                    "Pit Bull",
                    "Elvis Presley",
                    "Michael Jackson",
                    "Madonna",
                    "The Beatles",
                    "Elton John",
                    "Led Zeppelin",
                    "Pink Floyd",
                    "Rihanna",
                    "Mariah Carey",
                    "Celine Dion",
                    "Whitney Houston",
                    "Queen",
                    "The Rolling Stones",
                    "ABBA",
                    "Taylor Swift",
                    "Eminem",
                    "Garth Brooks",
                    "Eagles",
                    "U2",
                    "Billy Joel",
                    "Phil Collins",
                    "Aerosmith",
                    "Frank Sinatra",
                    "Barbra Streisand",
                    "Kanye West",
                    "Bruce Springsteen",
                    "Bee Gees",
                    "Metallica",
                    "JayZ",
                    "Bon Jovi",
                    "Lil Wayne",
                    "Bruno Mars",
                    "Britney Spears",
                    "Rod Stewart",
                    "Lady Gaga",
                    "Fleetwood Mac",
                    "George Strait",
                    "Guns N Roses",
                    "Backstreet Boys",
                    "Neil Diamond",
                    "Prince",
                    "Paul McCartney",
                    "Kenny Rogers",
                    "Janet Jackson",
                    "Julio Iglesias",
                    "Chicago",
                    "The Carpenters",
                    "Bob Dylan",
                    "Dire Straits",
                    "Bryan Adams",
                    "Def Leppard",
                    "Cher",

                    "Lionel Richie",
                    "Genesis",
                    "James Taylor",
                    "Olivia NewtonJohn",
                    "Stevie Wonder",
                    "Linda Ronstadt",
                    "Tina Turner",
                    "Donna Summer",
                    "The Beach Boys",
                    "The Who",
                    "Barry White",
                    "Katy Perry",
                    "Adele",
                    "Santana",
                    "Shania Twain",
                    "Van Halen",
                    "Red Hot Chili Peppers",
                    "Foreigner",
                    "The Doors",
                    "George Michael",
                    "Reba McEntire",
                    "Meat Loaf",
                    "Barry Manilow",
                    "Tom Petty",
                    "Johnny Hallyday",
                    "Beyonc\ufffd",
                    "Journey",
                    "The Black Eyed Peas",
                    "Kenny G",
                    "Enya",
                    "Robbie Williams",
                    "Alabama",
                    "Nirvana",
                    "The Police",
                    "Bob Marley",
                    "Kiss",
                    "Aretha Franklin"

            };
    /**
     * Categories chosen by the "pos" index in the broadcast handled in onCreate; the order of
     * entries decides which index maps to which search.
     */
    String[] categories = {
            "New",
            "Hot",
            "Kids",
            "year 90's",
            "year 80's",
            "year 70's",
            "year 60's",
            "Dance",
            "Pop",
            "Rock",
            "Love Song"
    };
    boolean stopcheck = true;
    String saved = "no";
    LinearLayout listviewvisible;
    boolean artistsHidden = true;
    public static int[] array1;
    ImageView openlist;
    static ListView lv;

    JSONArray contacts = null;
    static ArrayList<Contact> savedContacts;
    HashMap<String, String> song;
    int position2;
    Intent intent;
    int mediaFileLengthInMilliseconds;
    int seekbarprogress;
    Boolean isInternetPresent = false;
    Runnable note;
    String strLong;
    String time;

    public SongList() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so the pair must stay
        // matched across the fragment lifecycle; broadcasts with the action "my.action.string"
        // switch the search to one of the entries in categories.
        IntentFilter intent = new IntentFilter("my.action.string");
        this.receive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i("Receiver", "Broadcast received: " + action);
                if (action.equals("my.action.string")) {
                    int state = intent.getIntExtra("pos", 0);
                    // The "pos" extra defaults to 0 when absent, which selects "New"; values
                    // outside the bounds of categories are dropped so the index below cannot throw.
                    if (state < 0 || state >= categories.length) {
                        return;
                    }
                    // Spaces become %20 because searchTerm is spliced straight into the query
                    // string; "year 90's" turns into "year%2090's", and only spaces are replaced.
                    searchTerm = categories[state].replace(" ", "%20");
                    if (cd.isConnectingToInternet()) {
                        new GetContacts().execute();
                    } else {
                        showAlertDialog(getActivity());
                    }
                    category.setText(categories[state]);
                }

            }
        };
        getActivity().registerReceiver(receive, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.song_list, container, false);


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receive);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cd = new ConnectionDetector(getActivity());
        DataBaseHandler db = new DataBaseHandler(getActivity());
        // The stored Contacts are read once per view creation and held in the static
        // savedContacts, which doInBackground scans to flag results that are already in the
        // database.
        List<Contact> contacts = db.getAllContacts();
        savedContacts = new ArrayList<Contact>();
        for (Contact cn : contacts) {
            String log = "ID:" + cn.getVideoId() + " Name: " + cn.getVideoTitle() +
                    " IMAGE_URL: " + cn.getVideoThumbnail() + " ,Image: " + cn.getImage();
            // Writing Contacts to log
            Log.d("Result: ", log);
            savedContacts.add(cn);
        }

        lv = getListView();
        listviewvisible = (LinearLayout) view.findViewById(R.id.listviewvisible);

        final ListSearch adapter = new ListSearch(getActivity(), artists);
        listviewopen = (ListView) view.findViewById(R.id.listviewopen);
        listviewopen.setAdapter(adapter);
        listviewopen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                searchTerm = artists[position].replace(" ", "%20");
                if (cd.isConnectingToInternet()) {
                    new GetContacts().execute();
                } else {
                    showAlertDialog(getActivity());
                }
                category.setText(artists[position]);
                // artistsHidden records whether the artist panel is hidden (true) or shown (false);
                // picking an artist flips it, the same as tapping the category label.
                if (artistsHidden) {
                    listviewvisible.setVisibility(View.VISIBLE);
                    slideDownIn(listviewvisible);
                    artistsHidden = false;
                } else {
                    listviewvisible.setVisibility(View.INVISIBLE);
                    slideUpOut(listviewvisible);
                    artistsHidden = true;
                }

            }
        });


        category = (TextView) view.findViewById(R.id.category);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (artistsHidden) {
                    listviewvisible.setVisibility(View.VISIBLE);
                    slideDownIn(listviewvisible);
                    artistsHidden = false;
                } else {
                    listviewvisible.setVisibility(View.INVISIBLE);
                    slideUpOut(listviewvisible);
                    artistsHidden = true;
                }

            }
        });
        category.setText(artists[4]);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is read from lv's adapter, which keeps the rows shown while a
                // new search refills MainActivity.contactList.
                song = (HashMap<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), MusicPlayer.class);
                intent.putExtra("videoid", song.get("videoId"));
                intent.putExtra("title", song.get("title"));
                intent.putExtra("pos", position);
                startActivity(intent);

            }
        });

        if (cd.isConnectingToInternet()) {
            new GetContacts().execute();
        } else {
            showAlertDialog(getActivity());
        }
    }

    /**
     * Fetches up to 50 YouTube search results for searchTerm and replaces MainActivity.contactList
     * with videoId, title, thumbnail url and a "yes"/"no" check flag.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is not cancelable, so it stays up until onPostExecute dismisses
            // it.
            pDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pDialog.setMessage(getResources().getString(R.string.please_wait_));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(searchUrl + searchTerm + searchOptions, 1);

            Log.d("Response: ", "> " + jsonStr);
            Log.d("URL: ", "> " + searchUrl + searchTerm);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    contacts = jsonObj.getJSONArray("items");
                    Log.d("length", "" + contacts.length());
                    // looping through All Contacts

                    if (!MainActivity.contactList.isEmpty()) {
                        MainActivity.contactList.clear();
                    }
                    // Each item must contain snippet.thumbnails.high.url, id.videoId and
                    // snippet.title; a missing key throws JSONException and ends parsing for the
                    // remaining items.
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        JSONObject snippets = c.getJSONObject("snippet");
                        JSONObject defaulturl = snippets.getJSONObject("thumbnails");
                        JSONObject url = defaulturl.getJSONObject("high");
                        JSONObject resourceId = c.getJSONObject("id");
                        String videoId = resourceId.getString("videoId");
                        String imageurl = url.getString("url");
                        String title = snippets.getString("title");
                        // Mark the video when it is already stored in the database
                        // The inner scan sets saved to "yes" only when a match is found, so a
                        // result is flagged when its videoId equals the videoId of any Contact
                        // loaded from the database in onViewCreated; an empty savedContacts leaves
                        // every row at "no".
                        for (int j = 0; j < savedContacts.size(); j++) {
                            if (savedContacts.get(j).videoId.equals(videoId)) {
                                saved = "yes";
                                break;
                            }

                        }
                        HashMap<String, String> contact = new HashMap<String, String>();


                        // adding each child node to HashMap key => value
                        contact.put("videoId", videoId);
                        contact.put("title", title);
                        contact.put("url", imageurl);
                        contact.put("check", saved);

                        // adding contact to contact list
                        MainActivity.contactList.add(contact);
                        Log.d("saved", saved);
                        // saved is a shared field rather than a local, so it must go back to "no"
                        // after each row is stored; otherwise the "yes" would carry over to every
                        // following result.
                        if (saved.equals("yes")) {
                            saved = "no";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */

            adapter = new LazyAdapter(getActivity(), MainActivity.contactList);

            lv.setAdapter(adapter);
        }

    }

    /**
     * Slides the view upward from its place by 1.5 times its own height over 400 ms; fill-after
     * keeps it at the end offset until onAnimationEnd clears the animation.
     */
    public void slideUpOut(LinearLayout rel) {
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.5f
        );
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        rel.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rel.clearAnimation();

            }
        });
    }

    /**
     * Returns the on-screen row view when position is between the first and last visible items;
     * for example, if rows 10 to 15 are visible, position 12 gives child index 2. Otherwise the
     * adapter builds a view for that position.
     */
    public View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }

    }

    public static class ViewHolder {
        public ImageView image;
    }

    /**
     * The reverse of slideUpOut: the view starts 1.5 times its own height above its place and
     * slides back to its layout position over 400 ms.
     */
    public void slideDownIn(final LinearLayout rel) {
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        rel.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rel.clearAnimation();
            }
        });
    }

    /**
     * Shows a single-button notice that there is no internet connection; the OK handler does
     * nothing, so pressing it only closes the dialog.
     */
    @SuppressLint("NewApi")
    public void showAlertDialog(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        // Setting Dialog Title
        alertDialog.setTitle(context.getString(R.string.no_internet_connection));
        // Setting Dialog Message
        alertDialog.setMessage(context.getString(R.string.you_don_t_have_internet_connection_));

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.nosong);
        // Setting OK Button
        alertDialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

}
