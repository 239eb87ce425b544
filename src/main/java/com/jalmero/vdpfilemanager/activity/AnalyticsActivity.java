/*
 * Creates one AnalyticHelper and gives each of its two stored log lists to its own adapter type,
 * shown in a vertical list.
 */
package com.jalmero.vdpfilemanager.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfilemanager.R;
import com.jalmero.vdpfilemanager.adapter.AnalyticLogsFirebaseRecyclerAdapter;
import com.jalmero.vdpfilemanager.adapter.AnalyticLogsGARecyclerAdapter;
import com.jalmero.vdpfilemanager.helper.AnalyticHelper;

/**
 * Lists the analytics events AnalyticHelper recorded, newest first: the Firebase logs above, the
 * Google Analytics logs below. The lists are read once, when the screen is created.
 */
public class AnalyticsActivity extends AppCompatActivity {

    private RecyclerView mRvFirebaseLogs;
    private RecyclerView mRvGALogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        // Every helper opens the same preferences file, so this new instance sees every event
        // recorded by any other instance.
        AnalyticHelper analyticHelper = new AnalyticHelper(this);

        mRvFirebaseLogs = findViewById(R.id.recycler_view_firebase_logs);
        mRvFirebaseLogs.setLayoutManager(new LinearLayoutManager(this));
        // When nothing has been recorded yet, getFirebaseLogs returns an empty list rather than
        // null, so the adapter always gets a list, possibly empty.
        mRvFirebaseLogs.setAdapter(new AnalyticLogsFirebaseRecyclerAdapter(analyticHelper.getFirebaseLogs()));

        mRvGALogs = findViewById(R.id.recycler_view_ga_logs);
        mRvGALogs.setLayoutManager(new LinearLayoutManager(this));
        // The same empty-list rule holds for the Google Analytics logs.
        mRvGALogs.setAdapter(new AnalyticLogsGARecyclerAdapter(analyticHelper.getGoogleAnalyticsLogs()));
    }
}
