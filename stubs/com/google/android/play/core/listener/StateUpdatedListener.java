// Stand-in for Play Core's StateUpdatedListener: told each new state.
package com.google.android.play.core.listener;

public interface StateUpdatedListener<StateT> {
    void onStateUpdate(StateT state);
}
