/*
 * Runs the whole app once under Robolectric and reports what it shows instead of asserting.
 * start() prepares mounted storage and launches MainActivity, grants any pending permission
 * request, then runs the main looper for about five seconds before reading the screen. listed()
 * walks the view tree from the fragment container and passes each list row to texts(), which
 * collects visible non-empty text in tree order. Native graphics mode lets the final draw produce
 * real pixels for the PNG.
 */
package com.jalmero.vdpfilemanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalmero.vdpfilemanager.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, its host here: launches MainActivity as the launcher would
 * (or with -Dlink=URL as shared text), answers the storage permission request as a user who allows
 * it, runs the main looper, prints the selected tab and what the screen lists, and writes
 * target/screen.png. Run: mvn -q test -Dtest=StartApp [-Dlink=URL]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A device's storage is mounted, and its root holds the standard folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS,
                Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES}) {
            // mkdirs also creates the storage root, so these folders exist even on a fresh
            // Robolectric file system.
            new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("link");
        // An empty -Dlink counts as absent, so the app starts as it would from the launcher.
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Null when the activity asked for no permission during setup, in which case nothing is
        // answered.
        if (request != null) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // All zeros means every permission is granted, since PERMISSION_GRANTED is 0.
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Fifty rounds of a 100 ms sleep followed by draining the looper give asynchronous work
        // about five seconds to post its results before the screen is read.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation_bar);
        // Finds the menu item whose id the bar reports as selected and prints its title.
        System.out.println("Selected tab: " + nav.getMenu().findItem(nav.getSelectedItemId()).getTitle());
        View root = activity.findViewById(R.id.frame_layout_fragment_container);
        // Measures and lays out the whole window at 1080 by 1920, so lists attach their rows and
        // the decor view gets a size. Without a size, createBitmap would be given zero width and
        // height and throw.
        root.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.getRootView().layout(0, 0, 1080, 1920);
        for (String line : listed(root)) {
            System.out.println("  " + line);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /** The texts of each row of every list on the screen, a row a line. */
    private static List<String> listed(View view) {
        List<String> lines = new ArrayList<>();
        // A RecyclerView ends the descent: each attached child is one row, with its texts joined
        // by " | ". For example, a row showing "Clip" and "0:10" prints "Clip | 0:10".
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                lines.add(String.join(" | ", texts(list.getChildAt(i), new ArrayList<>())));
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.addAll(listed(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lines;
    }

    private static List<String> texts(View view, List<String> out) {
        // A visible TextView with text is taken whole and not searched further. Empty or hidden
        // ones add nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
