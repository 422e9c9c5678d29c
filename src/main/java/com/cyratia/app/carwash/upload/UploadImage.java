/*
 * Uploads a file and reports the server's answer back to the caller. startUploading reads the
 * stored cookie on the calling thread, then starts a new named thread that runs upload and posts
 * the result to mainHandler. upload builds the multipart body by hand, reads the whole answer, and
 * parses it with StatusModel. The result is a single String that is null on every failure, so the
 * listener picks its callback from that alone. Each call opens its own connection and thread, so
 * calls need no order and share only context and the handler.
 */
package com.cyratia.app.carwash.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.VolleyServices;
import com.cyratia.app.carwash.services.model.StatusModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Uploads an image file to the server as multipart/form-data (field "file") on a background
 * thread, with the stored session cookie. The server answers a status JSON whose message is the
 * stored file's path ("uploads/<name>"). The listener is called on the main thread: OnSuccess
 * with that message when the status is true, OnFailure otherwise or when the upload fails.
 */
public class UploadImage {

    public static final String TAG = "UploadImage";

    private static final String UPLOAD_URL = "http://203.0.113.10/service/app/version/v0_1/api/upload_image.php";
    private static final String FIELD_NAME = "file";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    Context context;
    /**
     * Bound to the main looper when the object is built, so both listener callbacks run on the
     * main thread whichever thread called startUploading.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadImage(Context context) {
        this.context = context;
    }

    public void startUploading(final File file, final UploadListener listener) {
        // The cookie is read here, before the thread starts; a null or empty value means upload
        // sends no Cookie header.
        final String cookie = GlobalFunctions.getSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_COOKIE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this background thread; connecting and reading may each take up to 30
                // seconds before an exception ends it with null.
                final String message = upload(file, cookie);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A true status with no message also yields null, so it reaches OnFailure
                        // like a network error, an HTTP code of 400 or more, or a false status.
                        if (message != null) {
                            listener.OnSuccess(message);
                        } else {
                            listener.OnFailure();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Sends the file and returns the message of a true status answer, or null.
     */
    private String upload(File file, String cookie) {
        HttpURLConnection connection = null;
        try {
            // The random part is 32 hex digits, making the boundary 43 characters, so it is
            // unlikely to occur inside the file's bytes.
            String boundary = "----CarWash" + UUID.randomUUID().toString().replace("-", "");
            URL url = new URL(VolleyServices.getServerUrl(UPLOAD_URL));
            Log.d(TAG, "POST " + url + " File : " + file.getAbsolutePath());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (cookie != null && cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie);
            }

            // The type comes from the file's extension, e.g. "photo.jpg" gives image/jpeg; an
            // unknown extension falls back to the generic binary type.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Part layout: delimiter line, two header lines, a blank line, then the raw bytes, and
            // finally CRLF plus the delimiter ending in "--" to close the body.
            out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"" + FIELD_NAME + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
            out.writeBytes("Content-Type: " + contentType + LINE_END);
            out.writeBytes(LINE_END);
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.writeBytes(LINE_END);
            out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            out.flush();
            out.close();

            int code = connection.getResponseCode();
            // For error codes the body comes from the error stream so it can still be logged; that
            // stream may be null, hence the check below.
            InputStream responseStream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = "";
            if (responseStream != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((read = responseStream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                responseStream.close();
                response = bytes.toString("UTF-8");
            }
            Log.d(TAG, "Response " + code + " : " + response);

            StatusModel status = new StatusModel();
            // An answer with code 400 or more is refused even if its body parses as a true status.
            if (code < 400 && status.toObject(response) && status.isStatus()) {
                return status.getMessage();
            }
        } catch (Exception e) {
            Log.d(TAG, "Upload failed : " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
