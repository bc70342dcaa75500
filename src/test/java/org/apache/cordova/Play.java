/*
 * Serves two roles. start and call are the helpers every test uses, and play turns a file of game
 * calls into a printed transcript. call hands each action straight to the JSBridge plugin and
 * collects its answers in a string, doing the page's side of cordova.exec. After each line, play
 * reports any started intent, the showing dialog and whether the activity is finishing.
 */
package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.cookiesjoy.pal.GameMainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the game page's part. Starts GameMainActivity as Android does, then sends each line
 * of the file named by -Dcalls (an action name, a tab, and the JSON array that cordova.exec sends) to
 * the JSBridge plugin, and prints what comes back and what the app shows.
 * Run: mvn test -Dtest=Play -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    /** Starts the app; also how the tests start it. */
    public static GameMainActivity start() {
        // needLogin is static and outlives the previous activity, so each start resets it to the
        // signed-out value.
        GameMainActivity.needLogin = true;
        // setup runs create, start, postCreate, resume and visible, so onCreate has built the SDK
        // and loaded the page before this returns.
        return Robolectric.buildActivity(GameMainActivity.class).setup().get();
    }

    /**
     * Calls execute on the plugin that the activity's plugin manager holds, as cordova.exec does.
     * Returns each answer as "OK message" or "ERROR message", one a line; empty when none came yet.
     */
    public static String call(GameMainActivity activity, String action, String args) throws Exception {
        StringBuilder answers = new StringBuilder();
        // The action doubles as the callback id. Overriding sendPluginResult catches every success
        // or error here instead of sending it to the web view. Answers sent after execute returns
        // still land in answers but are no longer returned.
        CallbackContext context = new CallbackContext(action, activity.appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // getStatus gives an int, hence the ordinal; every status other than OK is written
                // as ERROR.
                boolean ok = result.getStatus() == PluginResult.Status.OK.ordinal();
                answers.append(ok ? "OK " : "ERROR ").append(result.getMessage()).append('\n');
            }
        };
        activity.appView.getPluginManager().getPlugin("JSBridge").execute(action, new JSONArray(args), context);
        return answers.toString();
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        GameMainActivity activity = start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // Limit 2 keeps any tab inside the JSON; a line without a tab, such as exit, sends [].
            String[] parts = line.split("\t", 2);
            String action = parts[0].trim();
            String answers = call(activity, action, parts.length > 1 ? parts[1] : "[]");
            for (String answer : answers.split("\n")) {
                if (!answer.isEmpty()) {
                    System.out.println(action + " -> " + answer);
                }
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // printed once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("  started: " + started.getAction() + " " + started.getDataString());
            }
            // The latest dialog stays the latest until another is shown, so it is printed after
            // every line while it stays open.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                ShadowAlertDialog shown = shadowOf(dialog);
                System.out.println("  dialog: " + shown.getTitle() + ": " + shown.getMessage());
            }
            System.out.println("  finishing: " + activity.isFinishing());
        }
    }
}
