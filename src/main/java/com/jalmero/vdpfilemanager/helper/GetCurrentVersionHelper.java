/*
 * Asks an update server for the latest APK version over Retrofit and reports the answer to the
 * calling context. checkCurrentVersionApk enqueues the request, and both callbacks pass the same
 * CurrentVersionObject to the listener, so the listener is called once per check whether the
 * request succeeds or fails. The version is set only when compareVersion finds the remote one
 * newer than 1.4.8.
 */
package com.jalmero.vdpfilemanager.helper;

import android.content.Context;
import android.util.Log;

import com.jalmero.vdpfilemanager.model.CurrentVersionObject;
import com.jalmero.vdpfilemanager.service.HTMLService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetCurrentVersionHelper {

    public interface OnGetCurrentVersionObjectListener {
        void onGetCurrentVersionObject(CurrentVersionObject currentVersionObject);
    }

    public void checkCurrentVersionApk(Context context) {

        final CurrentVersionObject currentVersionObject = new CurrentVersionObject();

        // The context itself must implement OnGetCurrentVersionObjectListener, otherwise this cast
        // throws ClassCastException.
        final OnGetCurrentVersionObjectListener listener = (OnGetCurrentVersionObjectListener) context;

        // Создаем объект Retrofit и устанавливаем базовый урл,
        // а также парсер GSON для преобразования Json-данных
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("vdp.update_url", "https://updates.example/android/apk/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Создаем объект, при помощи которого будем выполнять запросы
        HTMLService service = retrofit.create(HTMLService.class);

        // Создаем запрос на основе метода getCurrentVersion() описанного в интерфейсе HTMLService
        Call<CurrentVersionObject> call = service.getCurrentVersion();
        call.enqueue(new Callback<CurrentVersionObject>() {
            @Override
            public void onResponse(Call<CurrentVersionObject> call, final Response<CurrentVersionObject> response) {

                // With no body, the object is passed on unfilled, the same as on failure.
                if (response.body() != null) {
                    currentVersionObject.setUrl(response.body().getUrl());
                    // setVersion receives null unless the remote version is newer, so a non-null
                    // version means an update exists.
                    currentVersionObject.setVersion(compareVersion(response.body().getVersion()));
                }

                listener.onGetCurrentVersionObject(currentVersionObject);
            }

            @Override
            public void onFailure(Call<CurrentVersionObject> call, Throwable t) {
                Log.d("test_log", t.toString());
                listener.onGetCurrentVersionObject(currentVersionObject);
            }
        });
    }

    private String compareVersion(String version) {

        // Compares the single digits at positions 0, 2 and 4 against 1.4.8, so only versions
        // written as d.d.d are considered: "1.5.0" is returned since 5 > 4, "1.4.8" and "1.4.2"
        // give null, and "1.10.0" fails the length check and gives null.
        if(version.length() == 5) {
            // Если версия на сайте больше текущей версии приложения
            if (Integer.valueOf(version.substring(0, 1)) > Integer.valueOf("1.4.8".substring(0, 1))) {
                return version;
            } else if (Integer.valueOf(version.substring(0, 1)).equals(Integer.valueOf("1.4.8".substring(0, 1)))) {
                if (Integer.valueOf(version.substring(2, 3)) > Integer.valueOf("1.4.8".substring(2, 3))) {
                    return version;
                } else if (Integer.valueOf(version.substring(2, 3)).equals(Integer.valueOf("1.4.8".substring(2, 3)))) {
                    if (Integer.valueOf(version.substring(4, 5)) > Integer.valueOf("1.4.8".substring(4, 5))) {
                        return version;
                    }
                }
            }
        }
        return null;
    }
}
