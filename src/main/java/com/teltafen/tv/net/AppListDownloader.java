package com.teltafen.tv.net;

/**
 * Held by the push screen; the downloads themselves go through AppDownloadManager.
 */
public class AppListDownloader {
}
