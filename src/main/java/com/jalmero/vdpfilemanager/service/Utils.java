/*
 * Holds the download folder name, which DownloadWorker appends to the external storage root.
 */
package com.jalmero.vdpfilemanager.service;

public class Utils {

    public static final String downloadDirectory = "/VideoDownloaderPro";
}
