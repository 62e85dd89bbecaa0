/*
 * Holds static helpers: two synchronous checks on the active network, and checkSpeed. checkSpeed
 * samples the system-wide received-byte counter twice, one interval apart, on a new thread and
 * posts the verdict back to the main looper. The callback therefore always runs on the main
 * thread, never inside the caller's own call.
 */
package net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

/**
 * Network state checks and a rough download speed check.
 */
public class SpeedChecker {
    public enum SpeedTestType { TRAFFIC_STATS }

    /** SUCCESS: fast enough to load the portal; SLOW: below SLOW_KBPS; FAILED: could not measure. */
    public enum SpeedResult { SUCCESS, SLOW, FAILED }

    public interface SpeedCallback {
        void onResult(SpeedResult result, double speedKbps);
    }

    private static final long INTERVAL_MS = 1000;
    private static final double SLOW_KBPS = 150;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing active network counts as disconnected.
        return info != null && info.isConnected();
    }

    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Measures the device's received bytes over INTERVAL_MS off the main thread and reports the
     * rate in kilobits per second on the main thread.
     */
    public static void checkSpeed(Context context, SpeedTestType type, SpeedCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            SpeedResult result = SpeedResult.FAILED;
            double kbps = 0;
            long start = TrafficStats.getTotalRxBytes();
            try {
                Thread.sleep(INTERVAL_MS);
                long end = TrafficStats.getTotalRxBytes();
                // An unsupported counter, or a counter that went backwards, leaves the result
                // FAILED with 0 kbps.
                if (start != TrafficStats.UNSUPPORTED && end != TrafficStats.UNSUPPORTED && end >= start) {
                    // Bytes times 8 over milliseconds gives kilobits per second. For example,
                    // 100,000 bytes in 1000 ms is 800 kbps, which is SUCCESS; 15,000 bytes is 120
                    // kbps, below 150, so SLOW.
                    kbps = (end - start) * 8 / (double) INTERVAL_MS;
                    result = kbps < SLOW_KBPS ? SpeedResult.SLOW : SpeedResult.SUCCESS;
                }
            } catch (InterruptedException ignored) {
            }
            // These are final copies because the posted lambda can only capture effectively final
            // locals; an interrupted sleep also arrives here as FAILED with 0.
            SpeedResult r = result;
            double k = kbps;
            main.post(() -> callback.onResult(r, k));
        }).start();
    }
}
