package com.LorlaRel.KaraokeSingAndRecord;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The artist panel's adapter: one row per name, in the order given. */
public class ListSearch extends ArrayAdapter<String> {
    public ListSearch(Context context, String[] artists) {
        // Row i shows artists[i], so a click position indexes the same array.
        super(context, android.R.layout.simple_list_item_1, artists);
    }
}
