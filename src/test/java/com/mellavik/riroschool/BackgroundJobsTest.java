/*
 * Drives background features through Robolectric shadows. DownloadManager completions are
 * simulated by setting a request's status and sending the completion broadcast. Connectivity
 * changes are simulated by swapping the shadow's active network and broadcasting. Asynchronous
 * work is settled by idling the main looper, with short sleeps between idles where a background
 * thread is involved. Local HTTP servers stand in for remote image hosts, and some tests reset
 * static state before they start.
 */
package com.mellavik.riroschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.load.Options;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.mellavik.riroschool.service.BeaconForegroundService;
import com.mellavik.riroschool.views.dialog.LoadingDialogManager;
import com.mellavik.riroschool.views.dialog.NoNetworkDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.image.file.FileResourceDecoder;
import app.prefs.ImageDownloadTask;
import app.prefs.NetworkUtil;

/** Issue 11, jobs 4-10: downloads, network state, beacon service, dialogs and library pieces. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task already due on the main looper; receivers and posted callbacks run here, so
     * each step idles before it asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Simulates one finished download with the given name and DownloadManager status, and returns
     * its id. No file is written; only the completion broadcast for that id reaches the app.
     */
    private long download(String name, int status) {
        java.nio.file.Path ext = new File("target/ext").getAbsoluteFile().toPath(); // on a device Downloads lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(ext);
        ShadowEnvironment.setExternalStoragePublicDirectory(ext);
        // FileProvider keeps its roots per process; an earlier test may have cached another storage root
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request r = new DownloadManager.Request(Uri.parse("https://files.example/f"))
                .setDestinationUri(Uri.fromFile(new File(ext.toFile(), "Download/" + name)));
        long id = dm.enqueue(r);
        // The status is set after enqueue on the request's shadow, so a query for this id reports
        // the status the receiver branches on.
        shadowOf(r).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return id;
    }

    @Test
    public void completedDownloadOpensInViewer() {
        // Adds the pdf entry to the shadow MIME map, so the viewer intent can get the pdf type
        // from the file's extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The space in the name checks that the content URI still ends in the original file name
        // once decoded.
        download("a b.pdf", DownloadManager.STATUS_SUCCESSFUL);
        Intent v = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals("application/pdf", v.getType());
        // The file is offered through the FileProvider authority, and the read grant flag lets the
        // chosen viewer open it.
        assertEquals("com.mellavik.riroschool.provider", v.getData().getAuthority());
        assertEquals("a b.pdf", v.getData().getLastPathSegment());
        assertTrue((v.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadRules() {
        // With activity checks on, starting an intent that nothing resolves throws, so this HWP
        // download must end in the no-viewer toast.
        shadowOf(app).checkActivities(true);
        download("R.HWP", DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("실행 가능한 프로그램이 설치되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        // With checks off the start succeeds, and the upper-case .HWP name still gets the HWP
        // type, which this test never adds to the MIME map.
        download("R.HWP", DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("application/haansofthwp", shadowOf(app).getNextStartedActivity().getType());
        // A failed status gives the unavailable-file toast instead of opening a viewer.
        download("gone.pdf", DownloadManager.STATUS_FAILED);
        assertEquals("삭제된 게시글 등의 이유로 다운로드가 불가능한 파일입니다.", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Id 999 was never enqueued, so its completion must be ignored: no new toast and no
        // started activity.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 999L));
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void networkTypeAndStatus() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Parallel arrays: Wi-Fi maps to the Wi-Fi code and text, while mobile and Bluetooth both
        // map to the mobile ones.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_BLUETOOTH};
        int[] codes = {NetworkUtil.NETWORK_WIFI, NetworkUtil.NETWORK_MOBILE, NetworkUtil.NETWORK_MOBILE};
        String[] texts = {NetworkUtil.wifiStatusText, NetworkUtil.mobileStatusText, NetworkUtil.mobileStatusText};
        for (int i = 0; i < 3; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(codes[i], NetworkUtil.getNetworkType(app));
            assertEquals(texts[i], NetworkUtil.getNetworkStatus(app));
        }
        // A null active network gives the none code and the no-connection text.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtil.NETWORK_NONE, NetworkUtil.getNetworkType(app));
        assertEquals(NetworkUtil.noConnectionText, NetworkUtil.getNetworkStatus(app));
    }

    /**
     * ShadowDialog keeps every dialog shown during the test; this returns the first one of the
     * given type, or null.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) return type.cast(d);
        return null;
    }

    /**
     * Swaps the active network, sends CONNECTIVITY_ACTION so registered receivers read it again,
     * then idles to deliver the broadcast.
     */
    private void connectivity(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void noNetworkDialogFromMainReceiver() {
        // Starting MainActivity registers the receiver this test exercises.
        BackgroundPushTest.startMain();
        connectivity(null);
        NoNetworkDialog d = shown(NoNetworkDialog.class);
        ProgressDialog spinner = shown(ProgressDialog.class);
        assertTrue(d.isShowing() && spinner.isShowing());
        // The dialog must be full-screen: the FLAG_FULLSCREEN bit is set and the width is -1,
        // which is MATCH_PARENT.
        assertTrue((d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(-1, d.getWindow().getAttributes().width);
        // The back image closes both dialogs and cancels the dialog's background check, which is
        // read through its private checkTask field.
        d.findViewById(R.id.img_back).performClick();
        assertFalse(d.isShowing() || spinner.isShowing());
        assertTrue(((android.os.AsyncTask<?, ?, ?>) ReflectionHelpers.getField(d, "checkTask")).isCancelled());
        // A second offline broadcast shows the same dismissed dialog again, and going back on
        // Wi-Fi hides both.
        connectivity(null);
        assertTrue(d.isShowing() && spinner.isShowing());
        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(d.isShowing() || spinner.isShowing());
    }

    @Test
    public void noNetworkCheckEndHidesSpinner() throws Exception {
        NoNetworkDialog d = new NoNetworkDialog(Robolectric.buildActivity(Activity.class).setup().get());
        d.show();
        // Starting the check shows the progress spinner while the check runs off the main thread.
        d.startCheck();
        ProgressDialog spinner = shown(ProgressDialog.class);
        assertTrue(spinner.isShowing());
        // Polls for up to 80 × 100 ms, eight seconds, idling each round so the result posted back
        // to the main thread can run; the dialog itself must stay open.
        for (int i = 0; i < 80 && spinner.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(spinner.isShowing());
        assertTrue(d.isShowing());
    }

    @Test
    public void beaconServiceRunsInForeground() {
        // create() runs onCreate, which must already put the service in the foreground with
        // notification id 1 on a registered beacon channel.
        ServiceController<BeaconForegroundService> c = Robolectric.buildService(BeaconForegroundService.class).create();
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals(1, shadowOf(c.get()).getLastForegroundNotificationId());
        assertEquals("beacon_service_channel", n.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("beacon_service_channel"));
        // Destroying the service ends its foreground state and removes its notification.
        c.destroy();
        assertTrue(shadowOf(c.get()).isForegroundStopped());
        assertTrue(shadowOf(c.get()).getNotificationShouldRemoved());
    }

    @Test
    public void loadingDialogShowsReplacesAndDismisses() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogManager.loadingDialog = null; // the manager is process-wide: drop a dialog an earlier test's screen left
        LoadingDialogManager.getInstance().showLoading(a);
        // The manager's static loadingDialog field is read directly to see which dialog instance
        // is current.
        AppCompatDialog first = LoadingDialogManager.loadingDialog;
        assertTrue(first.isShowing());
        ImageView img = first.findViewById(R.id.img_loading);
        // The loading image's drawable arrives asynchronously, so this polls up to 50 × 100 ms
        // before asserting that it is set.
        for (int i = 0; i < 50 && img.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(img.getDrawable());
        // A second show call dismisses the first dialog and shows a new instance.
        LoadingDialogManager.getInstance().showLoading(a);
        assertFalse(first.isShowing());
        assertTrue(LoadingDialogManager.loadingDialog.isShowing());
        LoadingDialogManager.getInstance().dismissLoading();
        assertFalse(LoadingDialogManager.loadingDialog.isShowing());
        AppCompatDialog last = LoadingDialogManager.loadingDialog;
        // Once the activity is finishing, showLoading must do nothing: the same dismissed dialog
        // stays current and hidden.
        a.finish();
        LoadingDialogManager.getInstance().showLoading(a);
        assertSame(last, LoadingDialogManager.loadingDialog);
        assertFalse(last.isShowing());
    }

    @Test
    public void imageDownloadLandsInDownloads() throws Exception {
        byte[] body = {1, 2, 3, 4};
        // The local server answers /p with these four bytes. get() blocks until the task's
        // background work ends, and idle then runs what the task posted to the main thread.
        HttpServer server = LocalServer.serve("/p", body);
        try {
            new ImageDownloadTask(app).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/p").get();
        } finally {
            server.stop(0);
        }
        idle();
        // Exactly one file must land in public Downloads, named as eight digits, an underscore,
        // six digits and .jpg, and holding the served bytes unchanged.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(body, Files.readAllBytes(files[0].toPath()));
        // The last broadcast must be a media scan of that exact file, so the media store indexes
        // it.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals("다운완료", ShadowToast.getTextOfLatestToast());
    }

    @Test // Issue 22: a download that fails before or during the copy says so, and leaves no file and no scan
    public void failedImageDownloadSaysSoAndLeavesNoFile() throws Exception {
        // Only /p is registered here, so /missing gets the server's 404.
        HttpServer server = LocalServer.serve("/p", new byte[0]);
        server.createContext("/cut", x -> { // the connection drops after 4 bytes
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(new byte[4]);
            x.getResponseBody().flush();
            throw new IOException("dropped");
        });
        String host = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // Baseline broadcast count; the final check shows that neither failure sent a media scan.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        try {
            new ImageDownloadTask(app).execute(host + "/missing").get(); // answered 404
            idle();
            // The first failure is checked before the second starts, because only the latest toast
            // text can be read.
            assertEquals("다운실패", ShadowToast.getTextOfLatestToast());
            new ImageDownloadTask(app).execute(host + "/cut").get();
        } finally {
            server.stop(0);
        }
        idle();
        // There must be exactly two toasts, both failures, and the four partial bytes from /cut
        // must not remain as a file.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("다운실패", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles().length);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void fileResourceDecoderWrapsFile() throws Exception {
        // The file need not exist: the decoder accepts any File and wraps that same instance as
        // its resource.
        File f = new File("x.bin");
        assertTrue(new FileResourceDecoder().handles(f, new Options()));
        assertSame(f, new FileResourceDecoder().decode(f, 1, 1, new Options()).get());
    }

    @Test
    public void futureCallbackGetsValueOrCause() {
        List<Object> got = new ArrayList<>();
        FutureCallback<Object> cb = new FutureCallback<Object>() {
            public void onSuccess(Object v) { got.add(v); }
            public void onFailure(Throwable t) { got.add(t); }
        };
        SettableFuture<String> ok = SettableFuture.create(), bad = SettableFuture.create();
        // directExecutor runs each callback inside set or setException on this thread, so got
        // holds the value at index 0 and the cause at index 1, in completion order.
        Futures.addCallback(ok, cb, MoreExecutors.directExecutor());
        Futures.addCallback(bad, cb, MoreExecutors.directExecutor());
        IOException cause = new IOException();
        ok.set("v");
        bad.setException(cause);
        assertEquals("v", got.get(0));
        assertSame(cause, got.get(1));
    }
}
