/*
 * Checks four features from the outside. The update check runs against a local server whose
 * address reaches the app through the vdp.update_url system property. FCMService handles delivered
 * pushes, the analytics screen lists logged events, and the Intercom client is registered across
 * MainActivity's lifecycle. Most tests start MainActivity through start(), which grants storage
 * permission and idles; the push tests instead build FCMService through deliverPush. Servers a
 * test starts are collected in mServers and stopped in tearDown, which also clears the property.
 * The waiting helpers alternate sleeping with draining the main looper, because results arrive
 * asynchronously and show only once that looper runs.
 */
package com.jalmero.vdpfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalmero.vdpfilemanager.activity.AnalyticsActivity;
import com.jalmero.vdpfilemanager.activity.MainActivity;
import com.jalmero.vdpfilemanager.adapter.AnalyticLogsGARecyclerAdapter;
import com.jalmero.vdpfilemanager.model.GoogleAnalyticsLog;
import com.jalmero.vdpfilemanager.viewHolder.AnalyticLogsGAViewHolder;
import com.jalmero.vdpfilemanager.service.FCMService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.intercom.android.sdk.Intercom;
import server.UpdateServer;

/**
 * The update check at start, push notifications, the analytics logs screen and the Intercom
 * button, each driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdatePushAnalyticsTest extends AppTestBase {

    /**
     * MainActivity adds its update dialog under this tag, and the tests find it, or check its
     * absence, by the same tag.
     */
    private static final String UPDATE_TAG = "dialog_fragment_update_apk";

    /**
     * Every HttpServer a test starts, kept so that tearDown can stop them all even after a failed
     * assertion.
     */
    private final List<HttpServer> mServers = new ArrayList<>();

    @After
    public void tearDown() {
        // Cleared so that the next test's update check does not reach a server that has been
        // stopped.
        System.clearProperty("vdp.update_url");
        for (HttpServer server : mServers) {
            server.stop(0);
        }
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseButtonOpensTheApk() throws Exception {
        // The server announces 1.5.0, which the test expects to be treated as newer than the
        // installed version.
        pointUpdateCheckAt(updateServer("1.5.0"));
        MainActivity activity = start().get();

        // waitFor gives the check about 20 seconds to finish and add the dialog.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(UPDATE_TAG) != null));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UPDATE_TAG);
        // Idles once more so the dialog's view exists before it is read.
        idle();
        TextView version = dialog.requireView().findViewById(R.id.text_view_version);
        assertTrue(version.getText().toString().contains("1.5.0"));

        dialog.requireView().findViewById(R.id.button_update).performClick();
        idle();
        // The button opens the apk url from the JSON with ACTION_VIEW and then dismisses the
        // dialog.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://localhost/vdp-1.5.0.apk"), opened.getData());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UPDATE_TAG));
    }

    @Test
    public void sameVersionOrNoServerShowsNoUpdateDialog() throws Exception {
        pointUpdateCheckAt(updateServer("1.4.8"));
        MainActivity same = start().get();
        // A negative case has no condition to wait for, so it idles for a fixed 3 seconds before
        // checking that no dialog appeared.
        pause(3000);
        assertNull(same.getSupportFragmentManager().findFragmentByTag(UPDATE_TAG));

        // unusedPort gives a port with no listener, so the connection fails, and the app must
        // still show no dialog.
        pointUpdateCheckAt(unusedPort());
        MainActivity down = start().get();
        pause(3000);
        assertNull(down.getSupportFragmentManager().findFragmentByTag(UPDATE_TAG));
    }

    @Test
    public void pushWithNotificationPostsItWithTheImageAsLargeIcon() throws Exception {
        // A 7 by 5 red image whose size and pixel colour later identify the large icon as this
        // exact image.
        Bitmap image = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer imageServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        imageServer.createContext("/news.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        imageServer.start();
        mServers.add(imageServer);

        deliverPush(notificationMessage("New version", "Faster downloads",
                "http://localhost:" + imageServer.getAddress().getPort() + "/news.png"));

        Notification notification = waitForOneNotification();
        assertEquals("New version", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Faster downloads", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // loadDrawable turns the Icon back into a drawable, and the cast requires it to be
        // bitmap-backed.
        Bitmap largeIcon = ((BitmapDrawable) notification.getLargeIcon()
                .loadDrawable(RuntimeEnvironment.getApplication())).getBitmap();
        assertEquals(7, largeIcon.getWidth());
        assertEquals(5, largeIcon.getHeight());
        // (3, 2) is the centre pixel of the 7 by 5 image.
        assertEquals(Color.RED, largeIcon.getPixel(3, 2));
    }

    @Test
    public void dataOnlyPushPostsNothingAndUnreachableImageStillPostsText() throws Exception {
        // A bundle with no gcm.n keys is a data-only message.
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("promo", "summer");
        FCMService service = deliverPush(data);
        // The service stopping itself shows that it has finished with the message. The empty
        // notification list is therefore checked after handling, not before it started.
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertTrue(notificationManagerShadow().getAllNotifications().isEmpty());

        deliverPush(notificationMessage("Offline image", "Still shown",
                "http://localhost:" + unusedPort() + "/news.png"));
        Notification notification = waitForOneNotification();
        assertEquals("Offline image", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void analyticsButtonListsRecordedEventsNewestFirst() throws Exception {
        MainActivity activity = start().get();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation_bar);

        // Without the switch the downloads tab keeps the analytics button hidden.
        nav.setSelectedItemId(R.id.action_downloading);
        idle();
        // The button stays gone until the shared_prefs_show_analytic_logs flag is set below.
        assertEquals(View.GONE, activity.findViewById(R.id.button_analytic).getVisibility());

        // A browser event goes through senAnalyticsNew.
        nav.setSelectedItemId(R.id.action_processing_link);
        idle();
        View showGuide = activity.findViewById(R.id.showGuide);
        assertEquals(View.VISIBLE, showGuide.getVisibility());
        // This tap records the tutorial_step_1 event that later appears in both log lists.
        showGuide.performClick();
        idle();

        // apply() updates the in-memory preferences at once, so the next tab switch already reads
        // the flag.
        activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
                .putBoolean("shared_prefs_show_analytic_logs", true).apply();
        nav.setSelectedItemId(R.id.action_downloading);
        idle();
        View button = activity.findViewById(R.id.button_analytic);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Robolectric does not launch the started activity, so the captured intent is used to
        // build AnalyticsActivity by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnalyticsActivity.class.getName(), intent.getComponent().getClassName());

        AnalyticsActivity analytics = Robolectric.buildActivity(AnalyticsActivity.class, intent).setup().get();
        idle();
        List<List<String>> firebase = rows(analytics.findViewById(R.id.recycler_view_firebase_logs),
                R.id.text_view_category_firebase, R.id.text_view_parameter, R.id.text_view_value);
        // Row 0 is the newest event, the last switch to the downloads tab, ahead of the tutorial
        // event recorded before it.
        assertEquals(List.of("bottom_menu_download_section_click", "true", "true"), firebase.get(0));
        assertTrue(firebase.contains(List.of("tutorial_step_1", "true", "true")));
        List<List<String>> ga = rows(analytics.findViewById(R.id.recycler_view_ga_logs),
                R.id.text_view_category_ga, R.id.text_view_action_ga, R.id.text_view_label_ga);
        assertEquals(List.of("bottom_menu", "download_section", "click"), ga.get(0));
        assertTrue(ga.contains(List.of("tutorial", "step_1", "true")));
        // Each event is expected in both lists, so their lengths match.
        assertEquals(firebase.size(), ga.size());

        // A row that showed a log with dimensions hides them for a log without.
        AnalyticLogsGARecyclerAdapter adapter = new AnalyticLogsGARecyclerAdapter(new ArrayList<>(List.of(
                new GoogleAnalyticsLog("1", "c", "a", "l", "d2", "d3", "d4"),
                new GoogleAnalyticsLog("2", "c", "a", "l", null, null, null))));
        // The holder is created with the GA list as parent, bound to the log that has dimensions,
        // then rebound to the one without.
        AnalyticLogsGAViewHolder row = adapter.onCreateViewHolder(analytics.findViewById(R.id.recycler_view_ga_logs), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        for (int id : new int[]{R.id.text_view_cd1, R.id.text_view_title_cd1, R.id.text_view_cd2,
                R.id.text_view_title_cd2, R.id.text_view_cd3, R.id.text_view_title_cd3}) {
            assertEquals(View.GONE, row.itemView.findViewById(id).getVisibility());
        }
    }

    @Test
    public void intercomRegistersAtStartOpensMessengerAndLogsOutOnDestroy() throws Exception {
        Intercom.client().logout(); // a new process starts with no Intercom user
        ActivityController<MainActivity> controller = start();
        // Setup alone registers an Intercom user.
        assertTrue(Intercom.client().isUserRegistered());

        BottomNavigationView nav = controller.get().findViewById(R.id.bottom_navigation_bar);
        nav.setSelectedItemId(R.id.action_downloading);
        idle();
        // Compared as a difference because the client is shared across the process, so earlier
        // displays may already be counted.
        int shown = Intercom.client().getMessengerDisplayCount();
        controller.get().findViewById(R.id.button_intercom_test).performClick();
        assertEquals(shown + 1, Intercom.client().getMessengerDisplayCount());

        // Going through pause, stop and destroy runs onDestroy, after which no user is registered.
        controller.pause().stop().destroy();
        assertFalse(Intercom.client().isUserRegistered());
    }

    // --- helpers ---

    /** Starts MainActivity from the launcher and allows the storage permission it asks for. */
    private static ActivityController<MainActivity> start() throws InterruptedException {
        // The standard folder names under shared storage, created before launch so the app finds
        // them at start.
        for (String dir : new String[]{"DCIM", "Download", "Movies", "Music", "Pictures"}) {
            new File(android.os.Environment.getExternalStorageDirectory(), dir).mkdirs();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // Half a second of idling lets start-up work posted to the looper run before the test
        // continues.
        pause(500);
        return controller;
    }

    private int updateServer(String version) throws Exception {
        File file = File.createTempFile("update", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"url\": \"http://localhost/vdp-" + version + ".apk\", \"version\": \""
                + version + "\"}").getBytes(StandardCharsets.UTF_8));
        // Asked for port 0, so the port actually bound is read back from the returned server.
        HttpServer server = UpdateServer.start(0, file.toPath());
        mServers.add(server);
        return server.getAddress().getPort();
    }

    /** A localhost port nothing listens on. */
    private static int unusedPort() throws Exception {
        // The socket is closed on leaving the try block, so the returned port has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void pointUpdateCheckAt(int port) {
        // The app reads this during start, so it must be set before start() is called.
        System.setProperty("vdp.update_url", "http://localhost:" + port + "/");
    }

    private static Bundle notificationMessage(String title, String body, String imageUrl) {
        Bundle message = new Bundle();
        // gcm.n.e set to "1" marks the bundle as a notification message. The title, body and image
        // keys supply the posted notification.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        message.putString("gcm.n.image", imageUrl);
        return message;
    }

    /** Hands a message to FCMService as the host does: a MESSAGING_EVENT intent with the message as extras. */
    private static FCMService deliverPush(Bundle message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(RuntimeEnvironment.getApplication(), FCMService.class).putExtras(message);
        // create() and then startCommand run onCreate and onStartCommand, handing the intent to
        // the service as the system would.
        ServiceController<FCMService> controller = Robolectric.buildService(FCMService.class, intent).create();
        controller.startCommand(0, 1);
        return controller.get();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notificationManagerShadow() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Notification waitForOneNotification() throws InterruptedException {
        assertTrue(waitFor(() -> !notificationManagerShadow().getAllNotifications().isEmpty()));
        List<Notification> all = notificationManagerShadow().getAllNotifications();
        // Exactly one notification must exist, so a duplicate post fails the test.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The texts of the given views in each row a list shows, top to bottom. */
    private static List<List<String>> rows(RecyclerView list, int... ids) {
        List<List<String>> rows = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled into view first, because a RecyclerView binds only the
            // rows it shows, and a later row would otherwise have no holder.
            list.scrollToPosition(position);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            assertNotNull("row " + position + " shown", holder);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
            }
            rows.add(texts);
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long millis) throws InterruptedException {
        // Sleeps in 50 ms steps and idles after each. For example, 3000 ms makes 60 rounds.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            idle();
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 checks, 100 ms apart, for about 20 seconds in all. Checking before sleeping
        // returns at once when the condition already holds.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
