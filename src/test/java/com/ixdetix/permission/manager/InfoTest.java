/*
 * Drives the info screen, opened from the start screen, through its three entries. The privacy
 * policy screen shows a loading dialog and loads the policy URL in its web view. The rate entry
 * opens a dialog whose continue button starts a view intent for the rate URL plus this app's
 * package name. Share starts a chooser that wraps a send intent.
 */
package com.ixdetix.permission.manager;

import static com.ixdetix.permission.manager.AppListsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdetix.permission.manager.activity.InfoActivity;
import com.ixdetix.permission.manager.activity.PrivacyPolicyActivity;
import com.ixdetix.permission.manager.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void infoOpensPolicyRateAndShare() {
        // Async tasks run inline, so work a screen starts has finished before the asserts read its
        // views.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity info = open(start, R.id.img_info, InfoActivity.class);

        Activity policy = open(info, R.id.rel_privacy_policy, PrivacyPolicyActivity.class);
        // The policy screen's loading dialog is read at once, while it is still the latest dialog
        // and before the rate dialog takes that place.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Fetching Privacy & Policy", ((TextView) loading.findViewById(R.id.dialog_loading_txt_message)).getText().toString());
        WebView web = policy.findViewById(R.id.privacy_web_view);
        assertEquals(EUGeneralHelper.privacy_policy_url, shadowOf(web).getLastLoadedUrl());

        info.findViewById(R.id.rel_rate_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rate_btn_continue).performClick();
        // getNextStartedActivity takes intents off the info activity's queue in turn, so each read
        // sees only the intent that the click just before it started.
        Intent rate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(EUGeneralHelper.rate_url + info.getPackageName()), rate.getData());

        info.findViewById(R.id.rel_share).performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }
}
