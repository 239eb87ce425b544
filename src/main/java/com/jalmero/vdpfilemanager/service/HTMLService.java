/*
 * Declares a Retrofit API of three calls relative to the client's base URL. One posts a form and
 * reads the reply as a string; the other two fetch JSON configuration objects.
 */
package com.jalmero.vdpfilemanager.service;

import com.jalmero.vdpfilemanager.model.CurrentVersionObject;
import com.jalmero.vdpfilemanager.model.InterstitialAdController;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface HTMLService {

    /**
     * Sends the five fields as a form-urlencoded POST body. The reply comes back as a raw String,
     * which needs a converter that produces strings.
     */
    @FormUrlEncoded
    @POST("savefrom.php")
    Call<String> getHtml(@Field("sf_url") String url,
                         @Field("sf_submit") String sf_submit,
                         @Field("new") int w_new,
                         @Field("lang") String lang,
                         @Field("app") String app);

    @GET("ads.json")
    Call<InterstitialAdController> getInterstitialAdDisplayMode();

    @GET("update.json")
    Call<CurrentVersionObject> getCurrentVersion();

}
