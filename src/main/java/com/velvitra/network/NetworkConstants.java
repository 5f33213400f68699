/*
 * Holds the directory that downloaded files are saved into, read once when the class loads.
 */
package com.velvitra.network;

import com.velvitra.app.FilePaths;

public class NetworkConstants {

    public static final String DOWNLOAD_DIR = FilePaths.getRootDir();
}
