package com.jalmero.vdpfilemanager.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Builds a map of every directory under external storage and caches it as JSON in
 * SharedPreferences.
 */
public class GetDirectoryMapHelper {

    // Список всех путей ко всем папкам
    private HashMap<String, String> mDirectoryMap;
    private String mExtStorageDirectory;

    public GetDirectoryMapHelper() {
        mDirectoryMap = new HashMap<>();
        mExtStorageDirectory = "" + Environment.getExternalStorageDirectory();
    }

    /**
     * Scans on a new thread and stores the result under "directory_map" in "shared_prefs_events".
     * apply() writes asynchronously, so the value appears some time after this constructor
     * returns.
     */
    public GetDirectoryMapHelper(final Context context) {
        mDirectoryMap = new HashMap<>();
        mExtStorageDirectory = "" + Environment.getExternalStorageDirectory();

        new Thread(new Runnable() {
            @Override
            public void run() {
                findDirectories("");

                SharedPreferences sharedPreferences = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("directory_map", getJsonDirectoryMap(mDirectoryMap)).apply();
            }
        }).start();
    }

    // Получить Json строку, которую потом можно записать
    private String getJsonDirectoryMap(HashMap<String, String> directoryMap) {
        return new Gson().toJson(directoryMap);
    }

    // Получить путь от основной директории без её названия
    public String getPathForHelper(String filePath) {
        String pathForHelper;

        // Paths no longer than the root, such as the root itself, map to "". Otherwise the root
        // and its slash are dropped.
        if (filePath.length() > mExtStorageDirectory.length()) {
            pathForHelper = filePath.substring(mExtStorageDirectory.length() + 1);
        } else {
            pathForHelper = "";
        }

        return pathForHelper;
    }

    // Получить мапу всех существующих папок с пару ключ-значение,
    // где ключём является путь с корневой папки (без названия самой папки),
    // а значением путь к папке, где храниться папка ключа (без названия самой папки)
    private void findDirectories(String folderPath) {
        // Создать объект класса File из по пути, обозначающего корневую папку
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + folderPath);

        File listFile[] = dir.listFiles();
        // Если в папке есть файлы и папки
        if (listFile != null) {
            // Перебрать их и отфильтровать файлы
            for (int i = 0; i < listFile.length; i++) {
                File currentFile = listFile[i];
                // Если проверяемый файл - папка,
                // то рекурсивно запустить поиск папок в папке с заданным путём, а до этого
                // добавить её путь в Map
                if (currentFile.isDirectory()) {
                    // The key is the directory's relative path and the value is its parent's:
                    // "Download/Music" -> "Download", and "Download" -> "".
                    mDirectoryMap.put(getPathForHelper(currentFile.getPath()),
                            getPathForHelper(currentFile.getParent()));
                    findDirectories(getPathForHelper(currentFile.getPath()));
                }
            }
        }
    }

    // Получить Map всех существующих путей к папкам во всём каталоге
    public static HashMap<String, String> getDirectoryMap(SharedPreferences sharedPreferences, Context context) {

        // An empty preference means no scan has been saved yet. A scan is started and an empty map
        // is returned now, so the result is only visible to a later call.
        String directoryMap = sharedPreferences.getString("directory_map", "");

        if (directoryMap != null && directoryMap.equals("")) {

            new GetDirectoryMapHelper(context);

            return new HashMap<>();

        } else {
            try {

                // "{}" starts a fresh scan, but this call still returns the stored empty map.
                if (directoryMap.equals("{}")) {
                    new GetDirectoryMapHelper(context);
                }

                // Parsed into a raw HashMap. Malformed JSON gives an empty map.
                return new ObjectMapper().readValue(directoryMap, HashMap.class);

            } catch (IOException e) {
                e.printStackTrace();
                return new HashMap<>();
            }
        }
    }
}
