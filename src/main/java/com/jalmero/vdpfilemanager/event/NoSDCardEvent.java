package com.jalmero.vdpfilemanager.event;

/**
 * Posted by the download worker when external storage is not mounted.
 */
public class NoSDCardEvent {
}
