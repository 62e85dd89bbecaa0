/*
 * Checks what the intro screen does when the Play services check returns something other than
 * success. The check is replaced by a Robolectric shadow of GoogleApiAvailability that returns a
 * static value, and the test sets that value before each start. A resolvable answer must show the
 * error dialog and start the resolution screen for a result, and the intro may finish only once
 * that result comes back. An unresolvable answer must finish the intro at once and start nothing.
 * The shadow only takes effect because the config asks Robolectric to instrument
 * com.google.android.gms.common.
 */
package com.mellavik.riroschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mellavik.riroschool.views.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7, job 7: IntroActivity's branches for the Play services answers other than SUCCESS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntroPlayServicesTest.PlayServicesAnswer.class, instrumentedPackages = "com.google.android.gms.common")
public class IntroPlayServicesTest {

    /** Makes the stand-in give the answer a test sets. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesAnswer {
        /**
         * Static, so every GoogleApiAvailability instance reports the value the test last set,
         * including the one IntroActivity gets. It keeps that value until it is set again.
         */
        static int answer;

        /**
         * Robolectric calls this in place of the real availability check and ignores the context,
         * so the static answer alone picks the intro's branch.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return answer;
        }
    }

    @Test
    public void otherAnswersStopTheStart() {
        // Created first so that any CookieSyncManager.getInstance() call made while the intro
        // starts finds an instance.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        IntroJobsTest.returningUser(RuntimeEnvironment.getApplication(), true);
        // resolvable: Google's dialog, and its result ends the intro
        PlayServicesAnswer.answer = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        // A resolvable answer: the intro shows the availability error dialog, and that dialog's
        // positive button starts the resolution screen for a result.
        IntroActivity update = IntroJobsTest.start(new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult store = shadowOf(update).getNextStartedActivityForResult();
        // The resolution screen is started with request code 9000, and the intro stays open while
        // that screen is out.
        assertEquals(9000, store.requestCode);
        assertFalse(update.isFinishing());
        // A cancelled result delivered for that request is enough to finish the intro.
        shadowOf(update).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(update.isFinishing());
        // not resolvable: the intro ends at once
        PlayServicesAnswer.answer = ConnectionResult.INTERNAL_ERROR;
        // An unresolvable answer finishes the intro during its start, with no dialog to answer.
        IntroActivity broken = IntroJobsTest.start(new Intent());
        assertTrue(broken.isFinishing());
        // Nothing is started from the finished intro: IntroJobsTest.next, given 1000, returns
        // null.
        assertNull(IntroJobsTest.next(broken, 1000));
    }
}
