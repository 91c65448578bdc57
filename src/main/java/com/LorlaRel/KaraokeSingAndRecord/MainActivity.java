/*
 * Builds the two pages from one SongList and one MyVoice, both created with the activity, so the
 * pager and the tests reach the same fragment objects through the songList and myVoice fields.
 * contactList is static, so it is shared by every instance and outlives the activity; the tests
 * read search results from it.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows SongList and MyVoice as two titled pages; the options menu picks one of SongList's
 * categories by sending the "my.action.string" broadcast with its index in "pos".
 */
public class MainActivity extends FragmentActivity {
    static ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
    final SongList songList = new SongList();
    final MyVoice myVoice = new MyVoice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the held instances rather than new ones, so any position other than 0
                // yields myVoice.
                return position == 0 ? songList : myVoice;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.song_list : R.string.my_voice);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids equal category indexes: menu item 3 carries id 3, which becomes "pos" 3 in the
        // broadcast.
        for (int i = 0; i < songList.categories.length; i++) {
            menu.add(Menu.NONE, i, i, songList.categories[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent("my.action.string");
        intent.putExtra("pos", item.getItemId());
        sendBroadcast(intent);
        return true;
    }
}
