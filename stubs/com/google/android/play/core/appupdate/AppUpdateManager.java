// Stand-in for Play in-app update's AppUpdateManager: no store here, so no update is available
// unless a test makes one available (setUpdateAvailable) and pushes its install states (setInstallStatus).
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppUpdateManager {
    final Context context;
    private final Set<InstallStateUpdatedListener> listeners = new LinkedHashSet<>();
    private int availableVersionCode;
    private int updateAvailability = 1;
    private int installStatus;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        // Answers at once from the fields here; the library's task completes only after asking the
        // Play Store.
        return Tasks.forResult(new AppUpdateInfo(availableVersionCode, updateAvailability, installStatus));
    }

    /**
     * Opens the store's update screen for the given type (0 flexible, 1 immediate; extra "updateType"); its result
     * comes back to the activity under requestCode. False when that type is not allowed.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(appUpdateType)) return false;
        // This stub opens the store listing by a plain VIEW intent; the library starts the store's
        // own update screen.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))
                .putExtra("updateType", appUpdateType), requestCode);
        return true;
    }

    /** Installs a downloaded update: installing, then installed, after which none is available. */
    public Task<Void> completeUpdate() {
        if (installStatus != 11) return Tasks.forException(new IllegalStateException("No downloaded update to install"));
        setInstallStatus(3);
        setInstallStatus(4);
        updateAvailability = 1;
        return Tasks.forResult(null);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Test hook: the store now offers an update to versionCode. */
    public void setUpdateAvailable(int versionCode) {
        availableVersionCode = versionCode;
        updateAvailability = 2;
    }

    /** Test hook (and completeUpdate): the update's install status changes; each registered listener is told. */
    public void setInstallStatus(int status) {
        installStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) listener.onStateUpdate(new InstallState(status));
    }
}
