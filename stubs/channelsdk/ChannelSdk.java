/*
 * Stand-in for the store channel's SDK, which can't be had here: a plain replacement with only the
 * members GameMainActivity calls. It logs each call under the tag ChannelSdk with the values it got and
 * answers through Callback. Sign-in keeps the account id in the app's SharedPreferences and makes a new
 * token at each sign-in; billing always answers unpaid. Its review-reward service keeps, in memory, a
 * state for each game user id: 0 nothing yet, 1 screenshot submitted, 2 gift taken.
 */
package channelsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ChannelSdk {

    /** How the SDK answers: whether it agreed, and what it answers with. */
    public interface Callback {
        void onResult(boolean agreed, JSONObject data);
    }

    private static final String TAG = "ChannelSdk";
    private static final String ACCOUNT_ID = "accountId";
    private static final String NOT_SIGNED_IN = "token is not the signed-in account's";

    private final SharedPreferences preferences;
    private final String packageName;
    private final Map<String, Integer> praiseStates = new HashMap<>();
    private String token;

    public ChannelSdk(Context context) {
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        packageName = context.getPackageName();
    }

    /** Signs in to the stored account, or to a new one when there is none, with a new token. */
    public void login(Callback callback) {
        String accountId = preferences.getString(ACCOUNT_ID, null);
        if (accountId == null) {
            accountId = UUID.randomUUID().toString();
            preferences.edit().putString(ACCOUNT_ID, accountId).apply();
        }
        token = UUID.randomUUID().toString();
        Log.i(TAG, "login");
        Map<String, String> account = new LinkedHashMap<>();
        account.put("sdkUid", accountId);
        account.put("token", token);
        answer(callback, true, new JSONObject(account));
    }

    public void logout() {
        Log.i(TAG, "logout");
        token = null;
    }

    /** Deletes the account, so that the next sign-in makes a new one. */
    public void deleteAccount() {
        Log.i(TAG, "deleteAccount " + preferences.getString(ACCOUNT_ID, null));
        preferences.edit().remove(ACCOUNT_ID).apply();
        token = null;
    }

    public void pay(JSONObject order, Callback callback) {
        Log.i(TAG, "pay " + order);
        refuse(callback, "unpaid");
    }

    public void reportRole(String event, JSONObject role) {
        Log.i(TAG, event + " " + role);
    }

    public void openCustomerService(JSONObject user) {
        Log.i(TAG, "customer service " + user);
    }

    public void reportEvent(String eventId, String extra1) {
        Log.i(TAG, "event " + eventId + " " + extra1);
    }

    public void getPraiseStatus(String gameUserId, Callback callback) {
        Log.i(TAG, "getPraiseStatus " + gameUserId);
        answer(callback, true, new JSONObject(Map.of("status", praiseStates.getOrDefault(gameUserId, 0))));
    }

    public void getPraiseLinkUrl(Callback callback) {
        Log.i(TAG, "getPraiseLinkUrl");
        answer(callback, true, new JSONObject(Map.of("url", "market://details?id=" + packageName)));
    }

    /** Refuses unless the token is the signed-in account's; else the state becomes 1. */
    public void submitPraiseImage(String gameUserId, String token, String image, String sid, String sName,
        String roleId, String roleName, Callback callback) {
        Log.i(TAG, "submitPraiseImage " + String.join(" ", gameUserId, token, image, sid, sName, roleId, roleName));
        if (!signedIn(token)) {
            refuse(callback, NOT_SIGNED_IN);
            return;
        }
        praiseStates.put(gameUserId, 1);
        answer(callback, true, new JSONObject(Map.of("status", 1)));
    }

    /** Refuses unless the token is the signed-in account's and the state is 1; else the state becomes 2. */
    public void getPraiseGift(String gameUserId, String token, String image, String sid, String sName,
        String roleId, String roleName, Callback callback) {
        Log.i(TAG, "getPraiseGift " + String.join(" ", gameUserId, token, image, sid, sName, roleId, roleName));
        if (!signedIn(token)) {
            refuse(callback, NOT_SIGNED_IN);
            return;
        }
        if (praiseStates.getOrDefault(gameUserId, 0) != 1) {
            refuse(callback, "no screenshot awaits a gift");
            return;
        }
        praiseStates.put(gameUserId, 2);
        answer(callback, true, new JSONObject(Map.of("status", 2)));
    }

    private boolean signedIn(String token) {
        return token != null && token.equals(this.token);
    }

    private static void refuse(Callback callback, String reason) {
        answer(callback, false, new JSONObject(Map.of("msg", reason)));
    }

    private static void answer(Callback callback, boolean agreed, JSONObject data) {
        Log.i(TAG, (agreed ? "agreed " : "refused ") + data);
        callback.onResult(agreed, data);
    }
}
