/*
 * Holds HTML pages as constants for the local Server. The two script pages define a window.sf
 * object whose result callbacks pass their argument, serialized with JSON.stringify, to
 * android.getInfo. Their iframe sf_frame loads /android_asset/savefrom_response.html from
 * localhost:8080, the path Server answers with its stored response text.
 */
package com.jalmero.vdpfilemanager.service;

class MobileScript {

    /**
     * Audio and video results both go through show. finishRequest and enableElement are empty
     * functions, so calls to them do nothing.
     */
    private static final String mMobileScript = "<html>\n" +
            "<head>\n" +
            "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n" +
            "</head>\n" +
            "<body>\n" +
            "<script type=\"text/javascript\">\n" +
            "    window.sf = {\n" +
            "         finishRequest:function(){},\n" +
            "         enableElement: function(){},\n" +
            "         audioResult : {\n" +
            "            show:function(param){android.getInfo(JSON.stringify(param))}\n" +
            "         },\n" +
            "         videoResult : {\n" +
            "            show:function(param){android.getInfo(JSON.stringify(param))}\n" +
            "         }\n" +
            "    }\n" +
            "\n" +
            "\n" +
            "</script>\n" +
            "<div id=\"sf_result\">hi there</div>\n" +
            "<iframe name=\"sf_frame\" src=\"http://localhost:8080/android_asset/savefrom_response.html\"></iframe>\n" +
            "</body>\n" +
            "</html>";

    /**
     * Adds showRows, which passes the whole rows argument to show, so a list of results is
     * stringified in one call. The hosting argument is ignored.
     */
    private static final String mPlaylistsMobileScript = "<html>\n" +
            "<head>\n" +
            "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n" +
            "</head>\n" +
            "<body>\n" +
            "<script type=\"text/javascript\">\n" +
            "window.sf = {\n" +
            "  finishRequest:function(){},\n" +
            "  enableElement: function(){},\n" +
            "  videoResult : {\n" +
            "    showRows: function(rows, hosting) {\n" +
            "      this.show(rows);\n" +
            "    },\n" +
            "    show: function(param){\n" +
            "      android.getInfo(JSON.stringify(param));\n" +
            "    }\n" +
            "  },\n" +
            "  audioResult : {\n" +
            "    showRows: function(rows, hosting) {\n" +
            "      this.show(rows);\n" +
            "    },\n" +
            "    show: function(param){\n" +
            "      android.getInfo(JSON.stringify(param));\n" +
            "    }\n" +
            "  }\n" +
            "};\n" +
            "</script>\n" +
            "<div id=\"sf_result\">hi there</div>\n" +
            "<iframe name=\"sf_frame\" src=\"http://localhost:8080/android_asset/savefrom_response.html\"></iframe>\n" +
            "</body>\n" +
            "</html>";

    /**
     * A blank page that Server returns for any path other than the two script paths.
     */
    private static final String mFavicon = "<html><head><meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"><title>favicon.ico (16×16)</title></head><body></body></html>";

    static String getMobileScript() {
        return mMobileScript;
    }

    static String getFavicon() {
        return mFavicon;
    }

    /**
     * Server returns this variant for /android_asset/mobile_script.html.
     */
    public static String getPlaylistsMobileScript() {
        return mPlaylistsMobileScript;
    }

}
