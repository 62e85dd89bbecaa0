// Stand-in for Play in-app update's AppUpdateInfo: what the store says of this app's update
// (updateAvailability 1 none, 2 available, 3 update in progress; installStatus as InstallState's).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int availableVersionCode, int updateAvailability, int installStatus) {
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** Type 0 flexible, 1 immediate: both allowed while an update is available. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // Availability alone decides here; the library also needs the store to offer that flow
        // type.
        return updateAvailability == 2 && (appUpdateType == 0 || appUpdateType == 1);
    }
}
