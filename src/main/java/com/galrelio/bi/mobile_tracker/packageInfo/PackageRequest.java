/*
 * Uploads saved package files one by one on a background thread and reports the overall result to
 * a callback. doInBackground walks the given files in order. For each file it frames the bytes
 * with a size, producer and schema header, POSTs them, and deletes the file only when the server's
 * body is "true". The first missing file, build error or failed send stops the walk with false,
 * leaving that file and every later one on disk. onPostExecute hands the result to the callback
 * given at construction.
 */
package com.galrelio.bi.mobile_tracker.packageInfo;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.proto.PackageProto;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;
import com.galrelio.bi.mobile_tracker.utils.TrackerServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * <h1>Package Request</h1>
 * Process the queue and sends the package
 */
public final class PackageRequest extends AsyncTask<File, Void, Boolean> {

    // server URL paths, on the host that TrackerServer names
    private static String GALRELIO_SERVER_URL = "/bi-data-broker-service/event/v1";
    /**
     * The path is chosen on each send from the remote operation mode, and TrackerServer.url
     * combines it with the host.
     */
    private static String GALRELIO_SERVER_URL_DEBUG = "/bi-data-broker-service/event/v1/debug";

    // process queue
    boolean processingSuccessful;
    /**
     * Queue state lives in fields so processPackageQueue and buildMessage can share the current
     * file; while the loop runs, currentFile is filesToSend[count].
     */
    File[] filesToSend;
    int count;
    File currentFile;


    // caller CX for callback
    private CallbackInterface processQueueCallback;

    /**
     * The callback receives the final result in onPostExecute, on the main thread.
     */
    public PackageRequest(CallbackInterface callback) {
        this.processQueueCallback = callback;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        TrackerLogs.debugLog("request thread started");
        processingSuccessful = false;
        filesToSend = params;
        count = 0;
        // At least one file must be passed, because index 0 is read before the loop starts.
        currentFile = filesToSend[count];

        this.processPackageQueue();

        return processingSuccessful;
    }

    private void processPackageQueue(){
        TrackerLogs.debugLog("process Package Queue");
        Boolean queueProcessComplete = false;

        while (!queueProcessComplete) {

            // A null entry, or a path that is no longer a regular file, ends the walk with failure
            // and leaves it and later files unprocessed.
            if  (currentFile != null && currentFile.isFile()) {

                // build message
                byte[] byteArray;
                try {
                    // A build error, such as an unreadable or empty file, also stops the walk with
                    // failure, and the file stays on disk.
                    byteArray = buildMessage(PackageBuilder.PRODUCER, PackageBuilder.SCHEMA);
                } catch (Exception e){
                    TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Build message error: " + e);
                    processingSuccessful = false;
                    break;
                }

                // send message
                Boolean sendSuccessful = sendMessage(byteArray);

                // Only a confirmed send deletes the file; removeFile also resets the persistent
                // file counter to 0 once the directory is empty. Example with three files: after
                // the third success count is 3, equal to the length, so the loop ends with true.
                if (sendSuccessful){

                    TrackerLogs.debugLog("send successful");

                    // discard file
                    PackageStorage.removeFile(currentFile);

                    // fetch next file
                    count++;
                    if (count < filesToSend.length) {
                        currentFile = filesToSend[count];
                    } else {
                        queueProcessComplete = true;
                        processingSuccessful = true;
                    }

                } else {

                    // A failed send stops at once with no retry, so the current file and all after
                    // it wait for a later run.
                    processingSuccessful = false;
                    break;
                }
            } else {
                processingSuccessful = false;
                break;

            }
        }
    }

    /**
     * <h1>buildMessage</h1>
     * Build the Protobuffer message for the request
     *
     * @param producer Producer
     * @param schema Schema
     * @return framed message bytes: total size, producer, schema and proto content
     */
    private byte[] buildMessage(String producer, String schema) throws IOException {
        // Frame layout: a 4-byte big-endian total length, a 1-byte producer length, the producer
        // bytes, a 1-byte schema length, the schema bytes, then the raw proto file bytes.
        TrackerLogs.debugLog("build message");

        // init byte arrays
        byte[] byteArray;
        byte[] byteArrayProto;

        // open the package file and set default size of 0
        FileInputStream input = new FileInputStream(currentFile);
        byte[] buffer = new byte[1024];
        int protoByteSize = 0;
        ByteArrayOutputStream protoStream = new ByteArrayOutputStream();

        // convert proto to byte array
        while (true) {
            // The file is read in 1024-byte chunks until read returns -1 or 0; protoByteSize ends
            // as the file's byte count.
            int num_read_bytes = input.read(buffer, 0, buffer.length);
            if (num_read_bytes <= 0) break;

            protoByteSize += num_read_bytes;
            protoStream.write(buffer, 0, num_read_bytes);
        }

        // close stream
        input.close();



        // An empty file is never sent. It is parsed again only so that its content appears in the
        // Crashlytics log and the exception text, and the thrown IOException ends the queue walk.
        if (protoByteSize <= 0){
            FileInputStream emptyFileInput = new FileInputStream(currentFile);
            PackageProto.Package.Builder packageProto = PackageProto.Package.newBuilder();
            packageProto.mergeFrom(emptyFileInput);
            emptyFileInput.close();
            Crashlytics.log(Log.ERROR, "Mobile Tracker", "Tried to send invalid file, " + currentFile.getName() + ": " + packageProto.toString());
            throw new IOException("Invalid protoByteSize, file: " + currentFile.getName() + " - " + packageProto.toString());
        }

        byteArrayProto = protoStream.toByteArray();
        protoStream.close();

        byte[] prodBytes = producer.getBytes();
        // Each length is packed into a single byte with Integer.byteValue; the producer
        // "mobileapp" gives 9 and the schema "mobileapp.20150831" gives 18.
        byte[] prodSize = ByteBuffer.allocate(1).put(new Integer(prodBytes.length).byteValue()).array();

        byte[] schemaBytes = schema.getBytes();
        byte[] schemaSize = ByteBuffer.allocate(1).put(new Integer(schemaBytes.length).byteValue()).array();

        // The total counts its own 4 bytes too, and the doubled plus signs are unary, so they
        // change nothing. Example: with the default producer and schema and a 100-byte proto,
        // 4+1+9+1+18+100 = 133.
        int totalSizeInt = 4 + 1 + prodBytes.length +
                + 1 + schemaBytes.length +
                + protoByteSize;

        byte[] totalSize = ByteBuffer.allocate(4).putInt(totalSizeInt).array();

        // build high level package structure
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(totalSize);
        outputStream.write(prodSize);
        outputStream.write(prodBytes);
        outputStream.write(schemaSize);
        outputStream.write(schemaBytes);
        outputStream.write(byteArrayProto);

        byteArray = outputStream.toByteArray();
        outputStream.close();

        return byteArray;
    }

    /**
     * <h1>sendMessage</h1>
     * Sends package to the server
     *
     * @param message Message to send
     */
    private Boolean sendMessage(byte[] message){
        TrackerLogs.debugLog("send package");

        // send event using URL Connection
        HttpURLConnection connection = null;
        BufferedReader rd = null;
        URL url;

        try {

            // url to send data
            if (RemoteConfigurationUtil.getInstance().getOperationMode() == RemoteConfigurationUtil.TrackerOpMode.DEBUG) {
                // Debug mode posts to the debug path; every other mode uses the regular one.
                url = new URL(TrackerServer.url(GALRELIO_SERVER_URL_DEBUG));
            } else {
                url = new URL(TrackerServer.url(GALRELIO_SERVER_URL));
            }

            // open connection
            connection = (HttpURLConnection) url.openConnection();

            // set connection
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Accept", "application/octet-stream");
            // Connecting and reading each time out after 5 seconds; a timeout throws, and the send
            // counts as failed.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            TrackerLogs.debugLog("BYTE ARRAY" + Arrays.toString(message));

            // write to connection stream
            connection.getOutputStream().write(message);

            // read the response
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;

            // read string packages
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }

            // close connection
            rd.close();
            connection.disconnect();

            // show response
            TrackerLogs.debugLog("Send request result: " + sb.toString());

            // Success requires the response body, with its line breaks removed by readLine, to be
            // exactly "true"; any other body returns false and the file is kept. An HTTP error
            // status makes getInputStream throw, which ends in the catch.
            return sb.toString().equals("true");

        } catch (Exception e) {

            // handle exception
            if (rd != null) {
                // Errors while closing the reader are ignored, so the original failure is the one
                // logged.
                try {
                    rd.close();
                } catch (Exception ex) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Send request error: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean b) {
        TrackerLogs.debugLog("QUEUE PROCESS COMPLETE");

        // Runs on the main thread after doInBackground; the callback gets true only when every
        // file was sent and deleted.
        this.processQueueCallback.processQueueResult(b);
    }

}
