/*
 * Runs the game page in a Cordova web view and turns the game's requests into calls on ChannelSdk.
 * Requests arrive as methods with plain string arguments. named packs those strings into JSON
 * objects whose keys keep the given order. answerTo turns the SDK's agreed-or-refused answer into
 * success or error on one of the static CallbackContext fields, so a field must hold the game's
 * pending call before its matching method runs. Sign-in state lives in two places, token on the
 * instance and the static needLogin flag, which login and account deletion change together.
 */
package com.cookiesjoy.pal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import channelsdk.ChannelSdk;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

/**
 * The app's main activity: hosts the game page in Cordova, where JSBridge runs, and wraps the store
 * channel's SDK for it.
 */
public class GameMainActivity extends CordovaActivity {

    private static final String TAG = "GameMainActivity";
    /**
     * Key names for the three role reports, in the same order as their eleven parameters. named
     * pairs them by position, so reordering one without the other puts values under the wrong
     * keys.
     */
    private static final String ROLE_NAMES =
        "sdkUid,serverId,roleId,roleName,serverName,level,coin,party,vipLevel,roleCTime,roleLTime";

    /**
     * Set in onCreate to the instance being created, so it holds the most recently created
     * activity; being static, it can be reached without a reference.
     */
    public static GameMainActivity mainActivity;

    /** True while the next sdkLogin from the game must sign in through the SDK. */
    public static boolean needLogin = true;

    /**
     * Each field holds the game's pending call for one job. SDKLogin reads its context only when
     * the SDK answers, while the praise methods read theirs at the moment they are called.
     */
    public static CallbackContext loginSuccCallbackContext;
    public static CallbackContext praiseStatusSuccCallbackContext;
    public static CallbackContext praiseLinkSuccCallbackContext;
    public static CallbackContext submitPraiseSuccCallbackContext;
    public static CallbackContext praiseGiftSuccCallbackContext;

    /** The signed-in account's SDK token; null while no account is signed in. */
    public String token;

    private ChannelSdk sdk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // The SDK is made before the page loads, so no call from the page can find sdk still null.
        sdk = new ChannelSdk(this);
        loadUrl(launchUrl);
    }

    public void showUserAgrement() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.agreement_title)
            .setMessage(R.string.agreement_text)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /** Signs in; the answer goes to the game's pending sdkLogin. */
    public void SDKLogin() {
        // On refusal, token and needLogin are left as they were, and the game is answered either
        // way. On success the token is stored before the answer goes out, so the game's next call
        // already sees it.
        sdk.login((agreed, data) -> {
            if (agreed) {
                token = data.optString("token");
                needLogin = false;
            }
            answerTo(loginSuccCallbackContext).onResult(agreed, data);
        });
    }

    public void SDKLogout() {
        sdk.logout();
        // Unlike account deletion, this leaves needLogin as it is.
        token = null;
    }

    /** Deletes the account; the game's next sdkLogin signs in to a new one. */
    public void SDKShowCancelAccount() {
        sdk.deleteAccount();
        token = null;
        needLogin = true;
    }

    public void SDKPay(String payRmb, String sdkUid, String roleName, String productId, String productName,
        String roleId, String serverId, String orderId, String appCallbackUrl, String extra1, String extra2,
        String serverName, String level, String purchaseType) {
        // Names and arguments pair by position, and the JSON keys come out in this order: payRmb
        // first and purchaseType last.
        JSONObject order = named("payRmb,sdkUid,roleName,productId,productName,roleId,serverId,orderId,"
            + "appCallbackUrl,extra1,extra2,serverName,level,purchaseType", payRmb, sdkUid, roleName, productId,
            productName, roleId, serverId, orderId, appCallbackUrl, extra1, extra2, serverName, level, purchaseType);
        // The pay answer only goes to the log; no CallbackContext receives it.
        sdk.pay(order, (agreed, data) -> Log.i(TAG, "SDKPay answer: agreed=" + agreed + " " + data));
    }

    public void SDKCreateRole(String sdkUid, String serverId, String roleId, String roleName, String serverName,
        String level, String coin, String party, String vipLevel, String roleCTime, String roleLTime) {
        sdk.reportRole("role created", named(ROLE_NAMES, sdkUid, serverId, roleId, roleName, serverName, level,
            coin, party, vipLevel, roleCTime, roleLTime));
    }

    public void SDKLoginGame(String sdkUid, String serverId, String roleId, String roleName, String serverName,
        String level, String coin, String party, String vipLevel, String roleCTime, String roleLTime) {
        sdk.reportRole("game entered", named(ROLE_NAMES, sdkUid, serverId, roleId, roleName, serverName, level,
            coin, party, vipLevel, roleCTime, roleLTime));
    }

    public void SDKPlayerInfo(String sdkUid, String serverId, String roleId, String roleName, String serverName,
        String level, String coin, String party, String vipLevel, String roleCTime, String roleLTime) {
        sdk.reportRole("role info", named(ROLE_NAMES, sdkUid, serverId, roleId, roleName, serverName, level,
            coin, party, vipLevel, roleCTime, roleLTime));
    }

    public void helpService(String uid, String sid, String roleName, String roleId) {
        sdk.openCustomerService(named("uid,sid,roleName,roleId", uid, sid, roleName, roleId));
    }

    public void channlAchiEvement(String eventId, String extra1) {
        sdk.reportEvent(eventId, extra1);
    }

    public void getPraiseStatus(String gameUserId) {
        sdk.getPraiseStatus(gameUserId, answerTo(praiseStatusSuccCallbackContext));
    }

    public void getPraiseLinkUrl() {
        sdk.getPraiseLinkUrl(answerTo(praiseLinkSuccCallbackContext));
    }

    public void submitPraiseImage(String gameUserId, String token, String image, String sid, String sName,
        String roleId, String roleName) {
        sdk.submitPraiseImage(gameUserId, token, image, sid, sName, roleId, roleName,
            answerTo(submitPraiseSuccCallbackContext));
    }

    public void getPraiseGift(String gameUserId, String token, String image, String sid, String sName,
        String roleId, String roleName) {
        sdk.getPraiseGift(gameUserId, token, image, sid, sName, roleId, roleName,
            answerTo(praiseGiftSuccCallbackContext));
    }

    /** Answers the game's call: success when the SDK agreed, error when it refused. */
    private static ChannelSdk.Callback answerTo(CallbackContext context) {
        return (agreed, data) -> {
            if (agreed) {
                context.success(data);
            } else {
                context.error(data);
            }
        };
    }

    /** A JSON object holding each value under the name at the same place in the comma-separated names. */
    private static JSONObject named(String names, String... values) {
        Map<String, String> object = new LinkedHashMap<>();
        // Pairs keys[i] with values[i], so named("uid,sid", "u1", "s1") gives
        // {"uid":"u1","sid":"s1"}. Values beyond the names are ignored, and fewer values than
        // names throw ArrayIndexOutOfBoundsException. A repeated name keeps its first place but
        // takes the later value. LinkedHashMap keeps insertion order, and the logged JSON text
        // keeps it too.
        String[] keys = names.split(",");
        for (int i = 0; i < keys.length; i++) {
            object.put(keys[i], values[i]);
        }
        return new JSONObject(object);
    }
}
