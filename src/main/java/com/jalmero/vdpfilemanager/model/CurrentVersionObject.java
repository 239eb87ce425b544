/*
 * Carries a version string and its URL. Gson fills the two fields from the JSON keys "version" and
 * "url" named in the annotations, not from the m-prefixed field names.
 */
package com.jalmero.vdpfilemanager.model;

import com.google.gson.annotations.SerializedName;

public class CurrentVersionObject {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
