package com.galrelio.bi.mobile_tracker.packageInfo;

import java.io.File;
import java.util.Comparator;

/**
 * Orders queued package files oldest first, by last modification time, so they are sent in the order they
 * were saved.
 */
public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        // Long.compare cannot overflow; a missing file reads as 0 and sorts first.
        return Long.compare(f1.lastModified(), f2.lastModified());
    }
}
