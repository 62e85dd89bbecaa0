/*
 * Reacts to DownloadManager's completion broadcast by opening the finished file in another app. It
 * looks up the download's row by id, takes the stored local path or URI, rebuilds a path in the
 * public Downloads folder from the decoded file name, and infers a MIME type from the extension.
 * It then starts an ACTION_VIEW activity. On N and newer the file is exposed through a
 * FileProvider content URI; older versions use a plain file URI. Failed downloads and the case
 * where no app can open the file each show a Korean toast.
 */
package com.mellavik.riroschool.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadReceiver extends BroadcastReceiver {
    private DownloadManager downloadManager;

    private Context hostContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            // The first context that arrives is kept and used for every later startActivity and
            // toast, even when a later broadcast brings a different context.
            if (hostContext == null) {
                hostContext = context;
            }
            // If the extra is missing the id defaults to 0, and the query then matches any row
            // with that id.
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            Cursor c = downloadManager.query(query);
            // An empty cursor, meaning no such download, does nothing visible, but the cursor is
            // still closed below.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    String uriString = "";

                    // Below N the row's local filename column is read; from N on the local URI
                    // column is read. Either way only the last path segment is used, as the file
                    // name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    } else {
                        uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    }

                    // 다운로드 받은 파일 실행
                    Intent sendintent = new Intent(Intent.ACTION_VIEW);
                    String fileName = new File(uriString).getName();
                    try {
                        fileName = URLDecoder.decode(fileName, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The file is assumed to sit directly in the public Downloads directory under
                    // its URL-decoded name, whatever folder the download row itself pointed to.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);

                    // 확장자를 기반으로 mimeType 을 가져온다
                    MimeTypeMap map = MimeTypeMap.getSingleton();
                    String ext = MimeTypeMap.getFileExtensionFromUrl(uriString);
                    String type = map.getMimeTypeFromExtension(ext);
                    // For example, a URI ending in ".HWP" gives the extension "HWP", lowercased to
                    // "hwp", which replaces whatever type MimeTypeMap returned with the fixed
                    // Hangul document type.
                    if (MimeTypeMap.getFileExtensionFromUrl(uriString).toLowerCase().equals("hwp")) {
                        type = "application/haansofthwp";
                    }
                    // The provider authority string must match the FileProvider declared for the
                    // app, and the read grant lets the receiving app open the content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sendintent.setDataAndType(FileProvider.getUriForFile(context, "com.mellavik.riroschool.provider", file), type);
                        sendintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        sendintent.setDataAndType(Uri.fromFile(file), type);
                    }
                    // NEW_TASK is required because the activity is started from a receiver's
                    // context rather than from an activity.
                    sendintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        hostContext.startActivity(sendintent);
                    } catch (Exception e) {
                        Toast.makeText(hostContext, "실행 가능한 프로그램이 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any status other than successful, such as failed or paused, lands here.
                    Toast.makeText(hostContext, "삭제된 게시글 등의 이유로 다운로드가 불가능한 파일입니다.", Toast.LENGTH_SHORT).show();
                }
            }
            c.close();
        }
    }
}
