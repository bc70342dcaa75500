/*
 * Checks the activity's start in its Cordova host and the JSBridge actions that never reach
 * ChannelSdk: safe area, opening a link, the agreement dialog, exit and unlockLogin. Each test
 * starts a fresh activity with Play.start and reads the effects through Robolectric shadows.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.cookiesjoy.pal.GameMainActivity;
import com.cookiesjoy.pal.R;

import org.apache.cordova.jsbridge.JSBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start in its Cordova host, and the jobs that need no SDK. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    private GameMainActivity activity;

    @Before
    public void start() {
        activity = Play.start();
    }

    @Test
    public void startRegistersPluginAndLoadsLaunchPage() {
        assertTrue(activity.appView.getPluginManager().getPlugin("JSBridge") instanceof JSBridge);
        // The launch URL comes from Cordova's configuration, and loadUrl in onCreate puts it into
        // the web view.
        assertEquals("file:///android_asset/www/index.html",
            shadowOf((WebView) activity.appView.getView()).getLastLoadedUrl());
    }

    /** At xxhdpi the 24 dp status bar is 72 px, which must come back as 24. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void getSafeAreaAnswersTopAndBottomInDp() throws Exception {
        String answer = Play.call(activity, "getSafeArea", "[]");
        assertTrue(answer, answer.startsWith("OK "));
        JSONObject area = new JSONObject(answer.substring(3));
        assertEquals(24, area.getInt("safeTop"));
        assertEquals(0, area.getInt("safeBottom"));
    }

    @Test
    public void openUrlViewsTheUrlAndReportsANonStringAsError() throws Exception {
        // A successful openUrl sends no answer, so Play.call gives an empty string; the link goes
        // out as an ACTION_VIEW intent instead.
        assertEquals("", Play.call(activity, "openUrl", "[\"https://example.com/news\"]"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());

        // A number where a string is expected gets an error answer whose JSON string message
        // begins with SKD ERROR.
        assertTrue(Play.call(activity, "openUrl", "[42]").startsWith("ERROR \"SKD ERROR"));
    }

    @Test
    public void showAgreementShowsTheAgreementDialog() throws Exception {
        Play.call(activity, "showAgreement", "[]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title and message are checked against the same string resources that
        // showUserAgrement uses.
        assertEquals(activity.getString(R.string.agreement_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.agreement_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void exitFinishesTheMainActivity() throws Exception {
        Play.call(activity, "exit", "[]");
        // isFinishing turns true once finish has been called on the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockLoginRaisesNeedLogin() throws Exception {
        // Lowered first, so the assertion proves that the action raised it rather than Play.start.
        GameMainActivity.needLogin = false;
        Play.call(activity, "unlockLogin", "[]");
        assertTrue(GameMainActivity.needLogin);
    }
}
