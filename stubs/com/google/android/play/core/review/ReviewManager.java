// Stand-in for Play in-app review's ReviewManager: no store here, so a review request answers a no-op ReviewInfo
// unless a test sets otherwise (setNoOp).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    final Context context;
    private Boolean noOp = true;
    private int launchCount;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return noOp == null ? new TaskCompletionSource<ReviewInfo>().getTask() : Tasks.forResult(new ReviewInfo(noOp));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchCount++;
        // Completes at once without showing anything; the library shows the store's review card
        // when Play allows it.
        return Tasks.forResult(null);
    }

    /** Test hook: true (the default) answers a no-op ReviewInfo, false a real review, null never answers. */
    public void setNoOp(Boolean noOp) {
        this.noOp = noOp;
    }

    /** Test hook: how many review flows were launched. */
    public int getLaunchCount() {
        return launchCount;
    }
}
