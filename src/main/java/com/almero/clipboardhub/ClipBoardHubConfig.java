/*
 * Holds constants, including the clipboard folder path used for file location checks.
 */
package com.almero.clipboardhub;

public class ClipBoardHubConfig {
    public static final boolean DEBUG = false;
    public static final String CLIPBOARD_FOLDER_PATH = "data/data/clipboard";
}
