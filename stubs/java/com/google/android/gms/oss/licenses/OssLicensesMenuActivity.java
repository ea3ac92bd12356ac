/*
 * Lists fourteen fixed library names and licences, written into the code, in a plain ListView
 * under a header that cannot be selected; the published activity instead builds its list from
 * licence data that its build plugin generates into the app.
 */
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for Google's OssLicensesMenuActivity (play-services-oss-licenses, not served here):
 * lists the libraries the app is built with (pom.xml) and their licences.
 */
public class OssLicensesMenuActivity extends Activity {

    private static final String[][] LIBRARIES = {
            {"AndroidX AppCompat 1.3.1", "Apache License 2.0"},
            {"AndroidX Core 1.9.0", "Apache License 2.0"},
            {"AndroidX Fragment 1.3.6", "Apache License 2.0"},
            {"AndroidX Lifecycle 2.2.0", "Apache License 2.0"},
            {"AndroidX ConstraintLayout 2.0.4", "Apache License 2.0"},
            {"AndroidX RecyclerView 1.2.1", "Apache License 2.0"},
            {"AndroidX SwipeRefreshLayout 1.1.0", "Apache License 2.0"},
            {"AndroidX ViewPager 1.0.0", "Apache License 2.0"},
            {"AndroidX Room 2.2.5", "Apache License 2.0"},
            {"Material Components for Android 1.4.0", "Apache License 2.0"},
            {"Glide 4.12.0", "BSD License; parts MIT License and Apache License 2.0"},
            {"Nordic Semiconductor Android DFU Library 1.11.1", "BSD 3-Clause License"},
            {"Gson 2.8.6", "Apache License 2.0"},
            {"Kotlin Standard Library 1.7.10", "Apache License 2.0"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");

        ListView listView = new ListView(this);
        TextView header = new TextView(this);
        header.setText("Open source licenses");
        header.setTextSize(22);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding / 2);
        listView.addHeaderView(header, null, false);
        listView.setAdapter(new ArrayAdapter<String[]>(this, android.R.layout.simple_list_item_2, android.R.id.text1, LIBRARIES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position)[0]);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position)[1]);
                return view;
            }
        });
        setContentView(listView);
    }
}
