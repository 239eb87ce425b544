package com.jalmero.vdpfilemanager.helper;

import com.jalmero.vdpfilemanager.model.DownloadObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * Turns what the link page's script hands to android.getInfo, the JSON.stringify of the argument
 * of sf.videoResult.show(param) (or of the rows of showRows), into DownloadObjects.
 *
 * param is one media item or an array of them:
 * {"title": "...", "thumb": "<image url>", "duration": "...",
 *  "url": [{"url": "...", "name": "MP4", "subname": "720", "no_audio": false, "filesize": 12345}]}
 * "thumb", "duration", "no_audio" and "filesize" may be missing.
 */
public class JsonParseHelper {

    public interface OnJSONParseFinishedListener {
        void onJSONParseFinished(ArrayList<ArrayList<DownloadObject>> list);
    }

    private OnJSONParseFinishedListener mListener;

    public JsonParseHelper(OnJSONParseFinishedListener listener) {
        mListener = listener;
    }

    // Gives the listener one list per media item (one object per format that has a url); items
    // without formats are left out, so the list may be empty. Gives null when data is not JSON
    // of that shape. An item without a title is titled with the host.
    public void parseJSON(String data, String host) {
        mListener.onJSONParseFinished(getDownloadObjects(data, host));
    }

    private ArrayList<ArrayList<DownloadObject>> getDownloadObjects(String data, String host) {
        if (data == null) return null;

        JSONArray items;
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONArray) {
                items = (JSONArray) value;
            } else if (value instanceof JSONObject) {
                items = new JSONArray();
                items.put(value);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

        ArrayList<ArrayList<DownloadObject>> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            JSONArray formats = item.optJSONArray("url");
            if (formats == null) continue;

            String title = item.optString("title");
            if (title.isEmpty()) title = host;
            String image = item.optString("thumb");
            String duration = item.optString("duration");

            ArrayList<DownloadObject> downloadObjects = new ArrayList<>();
            for (int j = 0; j < formats.length(); j++) {
                JSONObject format = formats.optJSONObject(j);
                if (format == null || format.optString("url").isEmpty()) continue;
                downloadObjects.add(new DownloadObject(format.optString("url"),
                        format.optString("name"),
                        format.optString("subname"),
                        format.optBoolean("no_audio"),
                        title,
                        image,
                        format.optLong("filesize"),
                        duration,
                        false));
            }
            if (!downloadObjects.isEmpty()) list.add(downloadObjects);
        }
        return list;
    }
}
