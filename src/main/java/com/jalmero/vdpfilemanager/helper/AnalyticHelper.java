package com.jalmero.vdpfilemanager.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmero.vdpfilemanager.model.Constants;
import com.jalmero.vdpfilemanager.model.FirebaseLog;
import com.jalmero.vdpfilemanager.model.GoogleAnalyticsLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Records every analytics event the app sends as one Firebase log and one Google Analytics log.
 * No analytics service is connected: the logs are kept as JSON arrays in "shared_prefs_events"
 * under "firebase_logs" and "ga_logs", newest first, for AnalyticsActivity to list.
 */
public class AnalyticHelper {

    private static final String TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

    private SharedPreferences mSharedPreferences;
    private Gson mGson;

    public AnalyticHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        mGson = new Gson();
    }

    /**
     * Records one event. The Firebase log gets the event name with its parameter name and value;
     * the Google Analytics log gets category, action and label, and dimenValue in custom dimension
     * dimenIndex when that is one of the dimensions a log holds (2, 3 or 4). A null dimenValue or
     * dimenIndex 0 means the event has no dimension.
     */
    public void sendDataAnalytics(String firebaseEvent, String paramValue, String paramName, String category,
                                  String action, String label, String dimenValue, int dimenIndex) {
        String time = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date());

        ArrayList<FirebaseLog> firebaseLogs = getFirebaseLogs();
        firebaseLogs.add(0, new FirebaseLog(time, firebaseEvent, paramName, paramValue));

        ArrayList<GoogleAnalyticsLog> googleAnalyticsLogs = getGoogleAnalyticsLogs();
        googleAnalyticsLogs.add(0, new GoogleAnalyticsLog(time, category, action, label,
                dimenIndex == 2 ? dimenValue : null,
                dimenIndex == 3 ? dimenValue : null,
                dimenIndex == 4 ? dimenValue : null));

        mSharedPreferences.edit()
                .putString(Constants.ARGS_KEY_FIREBASE_LOGS, mGson.toJson(firebaseLogs))
                .putString(Constants.ARGS_KEY_GA_LOGS, mGson.toJson(googleAnalyticsLogs))
                .apply();
    }

    /**
     * The browser's events: value and parameter go to Firebase under the event name
     * category_action, dimen is the index of the custom dimension ("0" for none) that gets
     * dimenValue.
     */
    public void senAnalyticsNew(String value, String parameter, String category, String action,
                                String label, String dimen, String dimenValue) {
        sendDataAnalytics(category + "_" + action, value, parameter, category, action, label,
                dimenValue, Integer.parseInt(dimen));
    }

    /**
     * The recorded Firebase logs, newest first; empty when nothing was recorded yet.
     */
    public ArrayList<FirebaseLog> getFirebaseLogs() {
        String json = mSharedPreferences.getString(Constants.ARGS_KEY_FIREBASE_LOGS, "");
        if (json.equals("")) {
            return new ArrayList<>();
        }
        return mGson.fromJson(json, new TypeToken<ArrayList<FirebaseLog>>() {
        }.getType());
    }

    /**
     * The recorded Google Analytics logs, newest first; empty when nothing was recorded yet.
     */
    public ArrayList<GoogleAnalyticsLog> getGoogleAnalyticsLogs() {
        String json = mSharedPreferences.getString(Constants.ARGS_KEY_GA_LOGS, "");
        if (json.equals("")) {
            return new ArrayList<>();
        }
        return mGson.fromJson(json, new TypeToken<ArrayList<GoogleAnalyticsLog>>() {
        }.getType());
    }
}
