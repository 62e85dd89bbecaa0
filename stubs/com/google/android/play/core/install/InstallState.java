// Stand-in for Play in-app update's InstallState: an update's install status
// (2 downloading, 3 installing, 4 installed, 5 failed, 11 downloaded).
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
