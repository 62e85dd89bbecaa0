// Stand-in for Play in-app update's InstallStateUpdatedListener: told each install state of an update.
package com.google.android.play.core.install;

import com.google.android.play.core.listener.StateUpdatedListener;

public interface InstallStateUpdatedListener extends StateUpdatedListener<InstallState> {
}
