/*
 * doInBackground copies the response into a file and records it in outputFile. onPostExecute then
 * runs on the UI thread and reads that field, where null means failure. The two steps share no
 * other state, and the Void result carries nothing. The caller's Context is held weakly, with the
 * application context as fallback, so the toast and the scan broadcast still run after the screen
 * that started the task is gone.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.mellavik.riroschool.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads params[0] into the public Downloads folder, asks the media scanner to index the file,
 * then shows a toast. A failed download shows a failure toast instead.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Void> {

    /**
     * A weak reference lets a closed activity be collected while the download is still running.
     */
    private WeakReference<Context> contextRef;
    /**
     * Written on the background thread and read in onPostExecute. It is set just before the copy
     * starts and reset to null in the catch block, so a non-null value means the whole stream was
     * written.
     */
    private File outputFile;

    public ImageDownloadTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Names the file yyyyMMdd_HHmmss.jpg. The extension is always .jpg, whatever the server
        // actually returns.
        String time_stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date());
        String download_url = params[0];

        String newFileName =  Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS) + "/" + time_stamp + ".jpg";

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(download_url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Fixed-size buffer: the content length may be unknown (-1) or 0
            byte[] buffer = new byte[8192];
            // For an error HTTP status this call throws before any file is created, so outputFile
            // is still null when the catch block runs.
            inputStream = urlConnection.getInputStream();
            outputFile = new File(newFileName);
            outputStream = new FileOutputStream(outputFile);
            int bytesRead = 0;
            // read() returns -1 at end of stream. Only bytesRead bytes are written, because the
            // last chunk usually fills only part of the buffer.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            outputStream.close();
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            try { if (inputStream != null) inputStream.close(); } catch (IOException ignored) { }
            try { if (outputStream != null) outputStream.close(); } catch (IOException ignored) { }
            if (urlConnection != null) urlConnection.disconnect();
            // A failed download leaves no partial file, and onPostExecute reports the failure.
            if (outputFile != null) outputFile.delete();
            outputFile = null;
        }
        // The result is unused; the outcome travels through outputFile.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Context context = contextRef.get();
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        if (outputFile == null) {
            Toast.makeText(context, "다운실패", Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks the media scanner to index the new file so that gallery and file apps list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
        Toast.makeText(context, "다운완료", Toast.LENGTH_SHORT).show();
    }
}
