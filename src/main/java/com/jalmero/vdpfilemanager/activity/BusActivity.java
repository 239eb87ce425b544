package com.jalmero.vdpfilemanager.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.greenrobot.event.EventBus;

/**
 * An activity that is registered with the event bus from onCreate to onDestroy, so the
 * onEventMainThread methods of its subclass receive the events posted meanwhile.
 */
public abstract class BusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
