/*
 * Runs a NanoHTTPD server, on port 8080 by default, that a WebView loads pages from. It serves the
 * playlist script page, the stored response text, and a blank page for every other path. On those
 * other requests it notifies a listener until the result flag is set.
 */
package com.jalmero.vdpfilemanager.service;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public class Server extends NanoHTTPD {

    private static Server server;
    private boolean mMobileScriptResult = false;
    private MobileScriptResultListener mobileScriptResultListener;
    private String mSfResponse;

    public Server() throws IOException {
        super(8080);
    }

    public Server(int port) {
        super(port);
    }

    /**
     * Creates the shared instance on port 8080 on first call and returns it afterwards. NanoHTTPD
     * only listens once start has been called on it.
     */
    public static Server getServer() throws IOException {
        if (server == null) server = new Server();
        return server;
    }


    public void setSfResponse(String str) {
        mSfResponse = str;
    }

    @Override
    public Response serve(IHTTPSession session) {

        if (session.getUri().equals("/android_asset/mobile_script.html")) {
            return new Response(MobileScript.getPlaylistsMobileScript());

        } else if (session.getUri().equals("/android_asset/savefrom_response.html")) {
            // Serves the text last passed to setSfResponse, so that must be set before the iframe
            // requests this path.
            return new Response(mSfResponse);
        } else {
            // Each other request calls the listener while the flag is false. setInterface must be
            // called first, or mobileScriptResultListener is null.
            if (!mMobileScriptResult) {
                mobileScriptResultListener.getMobileScriptResult();
            }
            return new Response(MobileScript.getFavicon());
        }
    }

    public void setInterface(MobileScriptResultListener mobileScriptResultListener) {
        this.mobileScriptResultListener = mobileScriptResultListener;
    }

    /**
     * Setting true stops the listener calls from other paths; setting false turns them back on.
     */
    public void setMobileScriptResult(boolean b) {
        mMobileScriptResult = b;
    }

    public interface MobileScriptResultListener {
        void getMobileScriptResult();
    }
}
