package app.contract;

import com.google.android.play.core.install.InstallStateUpdatedListener;

/**
 * Declares no members, so implementing it means implementing InstallStateUpdatedListener alone.
 */
public interface BaseContract extends InstallStateUpdatedListener {
}
