// Stand-in for Firebase Cloud Messaging, which no registry here serves: the service that receives
// push messages. There is no Firebase server; a host delivers a message as Firebase does, by
// starting the service with an Intent whose action is com.google.firebase.MESSAGING_EVENT and
// whose extras are the message's data (see RemoteMessage).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives push messages. Each started Intent becomes a RemoteMessage that is handed to
 * onMessageReceived on a background thread, one message at a time; the service then stops itself.
 */
public class FirebaseMessagingService extends Service {

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on a background thread for each message received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage remoteMessage = new RemoteMessage(intent.getExtras());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(remoteMessage);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }
}
