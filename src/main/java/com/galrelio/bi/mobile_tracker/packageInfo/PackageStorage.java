package com.galrelio.bi.mobile_tracker.packageInfo;

import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * <h1>Package Storage</h1>
 * Manages Storage methods
 */
public final class PackageStorage {

    // store package files
    public static File filesDir;
    private static String MOBILE_TRACKER_DIR = "mobile_tracker_directory";
    private static String MOBILE_TRACKER_FILE = "mobile_tracker_file_";
    private static File file1;
    private static File file2;
    private static boolean writeToFile1;

    /**
     * <h1>setFilesDirectory</h1>
     * Set the default files directory
     *
     * @param appDir Application Directory
     */
    public static void setFilesDirectory(File appDir) {

        // The directory is fixed on the first call; later calls with another directory are
        // ignored.
        if (filesDir == null) {
            File subdir = new File(appDir, MOBILE_TRACKER_DIR);
            subdir.mkdir();
            TrackerLogs.debugLog("tracker directory - " + subdir.getPath());
            filesDir = subdir;
        }
    }

    /**
     * <h1>hasSavedPackages</h1>
     * Check if there is any saved package files
     *
     * @return true if there is any saved package files
     */
    public static boolean hasSavedPackages() {
        String[] files;
        int numFiles;
        File directory = new File(filesDir.getPath());
        files = directory.list();
        // list() returns null if the directory cannot be read, which would throw here.
        numFiles = files.length;
        TrackerLogs.debugLog("check saved packages - " + numFiles);
        return (numFiles > 0);
    }

    /**
     * <h1>hasPackagesToAdd</h1>
     * Check for quick add calls
     *
     * @return true if is in a quick add and has to add more than one file to the queue
     */
    public static boolean hasPackagesToAdd() {
        // Both references set means both alternating files exist for the current package.
        return (file1 != null && file2 != null);
    }

    /**
     * <h1>tryAndSaveProto</h1>
     * Try to save proto to file
     *
     * @param fileNumber File number
     * @return FileOutputStream to write data to file
     * @throws IOException Error opening file
     */
    public static FileOutputStream tryAndSaveProto(int fileNumber) throws IOException {

        TrackerLogs.debugLog("try to save proto - file no.: " + fileNumber);

        // With no open files the first write always goes to file 1.
        if (file1 == null && file2 == null) {
            writeToFile1 = true;
        }

        // get file to write package
        FileOutputStream output;

        // The flag is flipped before the write, so afterwards it names the file to write next, not
        // the one just written.
        if (!writeToFile1) {
            writeToFile1 = true;

            if (file2 == null) {
                // The file name is fixed when the file is first created, so the number given later
                // is ignored until both references are cleared.
                file2 = new File(filesDir, MOBILE_TRACKER_FILE + fileNumber + "_2");
            }

            TrackerLogs.debugLog("saving to file: " + file2.getName());

            // The file is recreated empty before each write so the append-mode stream never adds
            // to old content.
            file2.delete();
            file2.createNewFile();
            output = new FileOutputStream(file2, true);

        } else {

            writeToFile1 = false;

            if (file1 == null) {
                file1 = new File(filesDir, MOBILE_TRACKER_FILE + fileNumber + "_1");
            }

            TrackerLogs.debugLog("saving to file: " + file1.getName());

            file1.delete();
            file1.createNewFile();
            output = new FileOutputStream(file1, true);
        }

        return output;
    }

    /**
     * <h1>checkSavedContent</h1>
     * Discards the file whose save has just failed
     */
    public static void checkSavedContent() {

        TrackerLogs.debugLog("check saved content");

        // The flag was already flipped, so false here means file 1 was the target of the failed
        // write.
        if (!writeToFile1) {

            if (file1 != null) {
                file1.delete();
                file1 = null;
            }

        } else {

            if (file2 != null) {
                file2.delete();
                file2 = null;
            }
        }
    }

    /**
     * <h1>tryAndGetSavedProto</h1>
     * Get saved proto from file
     *
     * @return FileInputStream from saved proto file
     * @throws FileNotFoundException File Not Found Exception
     */
    public static FileInputStream tryAndGetSavedProto() throws FileNotFoundException {

        FileInputStream input;

        // Picks the file written last: a false flag means the latest write went to file 1.
        if (!writeToFile1) {
            input = new FileInputStream(file1);
        } else {
            input = new FileInputStream(file2);
        }

        return input;
    }

    /**
     * <h1>addFileToQueue</h1>
     * Add most recent file to the queue
     * <p>
     * The package is written alternately to two files, so the last written one
     * is kept and the other one is deleted. Both file references are then
     * cleared so the next save starts new files.</p>
     */
    public static void addFileToQueue() {

        TrackerLogs.debugLog("add file to queue");

        // this means that the file was created but there is no content, discard it
        if (!writeToFile1 && file2 != null) {
            file2.delete();
        } else if (writeToFile1 && file1 != null) {
            file1.delete();
        }

        // discard file references, the file will no longer be used
        file1 = null;
        file2 = null;
    }

    /**
     * <h1>getFilesInQueue</h1>
     * Get files to send
     *
     * @return File[] to process
     */
    public static File[] getFilesInQueue() {

        TrackerLogs.debugLog("get files in queue");

        File[] files;
        final File directory = new File(filesDir.getPath());
        files = directory.listFiles();

        // sort the files
        Arrays.sort(files, new FileComparator());

        for (File f : files) {
            TrackerLogs.debugLog("file name: " + f.getName() + " /last modified: " + f.lastModified());
        }

        return files;

    }

    /**
     * <h1>removeFile</h1>
     * Delete the file passed as parameter
     *
     * @param f File to delete
     */
    public static void removeFile(File f) {
        TrackerLogs.debugLog("remove file: " + f.getName());
        f.delete();

        // reset counter when last package was successfully sent
        if (!PackageStorage.hasSavedPackages()) {
            PersistentConfigUtil.updateCount(0);
        }
    }
}
