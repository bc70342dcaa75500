package com.cookiesjoy.pal;

import android.app.AlertDialog;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;

/**
 * The app's main activity: hosts the game page in Cordova, where JSBridge runs, and wraps the store
 * channel's SDK for it.
 */
public class GameMainActivity extends CordovaActivity {

    public static GameMainActivity mainActivity;

    /** True while the next sdkLogin from the game must sign in through the SDK. */
    public static boolean needLogin = true;

    public static CallbackContext loginSuccCallbackContext;
    public static CallbackContext praiseStatusSuccCallbackContext;
    public static CallbackContext praiseLinkSuccCallbackContext;
    public static CallbackContext submitPraiseSuccCallbackContext;
    public static CallbackContext praiseGiftSuccCallbackContext;

    /** The signed-in account's SDK token; null while no account is signed in. */
    public String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        loadUrl(launchUrl);
    }

    public void showUserAgrement() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.agreement_title)
            .setMessage(R.string.agreement_text)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    public void SDKLogin() {
    }

    public void SDKLogout() {
    }

    public void SDKShowCancelAccount() {
    }

    public void SDKPay(String payRmb, String sdkUid, String roleName, String productId, String productName,
        String roleId, String serverId, String orderId, String appCallbackUrl, String extra1, String extra2,
        String serverName, String level, String purchaseType) {
    }

    public void SDKCreateRole(String sdkUid, String serverId, String roleId, String roleName, String serverName,
        String level, String coin, String party, String vipLevel, String roleCTime, String roleLTime) {
    }

    public void SDKLoginGame(String sdkUid, String serverId, String roleId, String roleName, String serverName,
        String level, String coin, String party, String vipLevel, String roleCTime, String roleLTime) {
    }

    public void SDKPlayerInfo(String sdkUid, String serverId, String roleId, String roleName, String serverName,
        String level, String coin, String party, String vipLevel, String roleCTime, String roleLTime) {
    }

    public void helpService(String uid, String sid, String roleName, String roleId) {
    }

    public void channlAchiEvement(String eventId, String extra1) {
    }

    public void getPraiseStatus(String gameUserId) {
    }

    public void getPraiseLinkUrl() {
    }

    public void submitPraiseImage(String gameUserId, String token, String image, String sid, String sName,
        String roleId, String roleName) {
    }

    public void getPraiseGift(String gameUserId, String token, String image, String sid, String sName,
        String roleId, String roleName) {
    }
}
