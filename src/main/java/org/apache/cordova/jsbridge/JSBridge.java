/*
 * Exposes native game SDK operations to the Cordova web layer. execute matches the action name and
 * runs the matching handler on the UI thread. Most handlers parse a JSON text passed as args[0]
 * and forward its fields to methods of GameMainActivity.mainActivity. State is shared with that
 * activity through its static fields: the needLogin flag gates login, and login and the
 * review-reward calls park their CallbackContext in static fields instead of answering it here.
 * Only getSafeArea replies directly; the other handlers send nothing back themselves except on
 * some error paths.
 */
package org.apache.cordova.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.cookiesjoy.pal.GameMainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge extends CordovaPlugin{

    public static String TAG = "JSBridge";

    /**
     * Always returns true, so Cordova treats every action name as handled, even one the chain does
     * not match, which runs nothing and whose callback is never answered. The real work is posted
     * to the UI thread and finishes after this returns, so replies reach JS asynchronously.
     */
    @Override
    public boolean execute(final String action, final JSONArray args,
        final CallbackContext callbackContext) throws JSONException {

        // Posting to the UI thread makes every handler run on the main thread, whichever thread
        // calls execute, since they read the window, start activities and call into the activity.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Matching is exact and case-sensitive, so JS must send these names spelled as
                    // written, including destoryAccount and channlAchiEvement.
                    if (action.equals("getSafeArea")) {
                        getSafeArea(callbackContext);
                    } else if (action.equals("sdkLogin")) {
                        login(callbackContext);
                    } else if (action.equals("sdkPay")) {
                        pay(args, callbackContext);
                    } else if (action.equals("createRole")) {
                        createRole(args, callbackContext);
                    } else if (action.equals("sdkRoleInfo")) {
                        sdkRoleInfo(args, callbackContext);
                    } else if (action.equals("playLog")) {
                        playLog(args, callbackContext);
                    } else if (action.equals("logout")) {
                        logout();
                    } else if (action.equals("exit")){
                        exit();
                    } else if (action.equals("showAgreement")) {
                        GameMainActivity.mainActivity.showUserAgrement();
                    } else if (action.equals("helpService")) {
                        helpService(args, callbackContext);
                    } else if (action.equals("destoryAccount")) {
                        SDKShowCancelAccount();
                    } else if (action.equals("unlockLogin")) {
                        unlockLogin();
                    } else if (action.equals("channlAchiEvement")) {
                        channlAchiEvement(args, callbackContext);
                    } else if (action.equals("getPraiseStatus")) {
                        getPraiseStatus(args, callbackContext);
                    } else if (action.equals("getPraiseLinkUrl")) {
                        getPraiseLinkUrl(callbackContext);
                    } else if (action.equals("submitPraiseImage")) {
                        submitPraiseImage(args, callbackContext);
                    } else if (action.equals("getPraiseGift")) {
                        getPraiseGift(args, callbackContext);
                    } else if (action.equals("openUrl")) {
                        openUrl(args, callbackContext);
                    }
                } catch(Exception e) {
                    // Only exceptions the handlers do not catch themselves land here, such as a
                    // ClassCastException when args[0] is not a String, or an
                    // ActivityNotFoundException from openUrl. These report an error to JS, while a
                    // JSONException inside a handler is only printed, except in the review-reward
                    // handlers, which report it to the context they stored.
                    Log.e(TAG, "CookiesJoy-JSBridge Error: " + e.getMessage());
                    callbackContext.error("SKD ERROR：" + e.getMessage());
                }
            }
        });
    
        return true;
    }

    /**
     * Replies with safeTop and safeBottom in density-independent pixels. The top inset comes from
     * the display cutout, else from the system status bar height; the bottom comes only from the
     * cutout and stays 0 otherwise.
     */
    private void getSafeArea(CallbackContext callbackContext) {
        try {
            int statusBarHeight = 0;
            int botBarHeight = 0;

            // getDisplayCutout needs API 28. Even there, the insets are null while the view is not
            // attached and the cutout is null without one, and either case leaves both values at
            // 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInsets = cordova.getActivity().getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout dc = windowInsets.getDisplayCutout();
                    if (dc != null) {
                        statusBarHeight = dc.getSafeInsetTop();
                        botBarHeight = dc.getSafeInsetBottom();
                    }
                }
            }

            float density = cordova.getActivity().getResources().getDisplayMetrics().density;

            // A zero top, from an older API, no cutout or a cutout without a top inset, falls back
            // to the status_bar_height dimension; getIdentifier returns 0 when that resource is
            // absent, which the check skips.
            if (statusBarHeight == 0) {
                int resourceId = cordova.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = cordova.getActivity().getResources().getDimensionPixelSize(resourceId);
                }
            }

            // The int is divided by a float, so the quotient keeps its fraction until rounding: 72
            // px at density 3.0 gives 24, and 100 px at density 2.75 gives 36.36, rounded to 36.
            int safeTop = Math.round((statusBarHeight / density));
            int safeBottom = Math.round((botBarHeight / density));

            LOG.i("getStatusBarHeight", safeTop + "", safeBottom + "");

            JSONObject returnObj = new JSONObject();
            returnObj.put("safeTop", safeTop);
            returnObj.put("safeBottom", safeBottom);
            callbackContext.success(returnObj);
        } catch (Exception e) {
            // Any failure still answers success, with no payload, so JS gets an empty result here,
            // never an error.
            callbackContext.success();
        }
    }

    /**
     * Stores the callback in a static field instead of answering it, so a later call replaces the
     * earlier context. SDKLogin runs only while needLogin is true; this class only ever sets that
     * flag to true, in unlockLogin and logout.
     */
    private void login(CallbackContext callbackContext) {
        // 游戏SDK登录
        GameMainActivity.loginSuccCallbackContext = callbackContext;
        Log.e(TAG, "游戏主动调用登录，判断是否需要调用SDKLogin :" + GameMainActivity.needLogin);
        if (GameMainActivity.needLogin) {
            GameMainActivity.mainActivity.SDKLogin();
        }
    }

    /**
     * args[0] must be a String. It is parsed as a URI and opened with ACTION_VIEW, so the system
     * picks the app, and nothing is sent back on success.
     */
    private void openUrl(JSONArray args, CallbackContext callbackContext) {
        try {
            String url = (String)args.get(0);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            GameMainActivity.mainActivity.startActivity(intent);
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only re-arms the flag and does not log in by itself; a following sdkLogin is what then calls
     * SDKLogin.
     */
    private void unlockLogin() {
        Log.e(TAG, "游戏调用释放登录锁定 unlockLogin");
        GameMainActivity.needLogin = true;
    }

    private void SDKShowCancelAccount() {
        GameMainActivity.mainActivity.SDKShowCancelAccount();
    }

    /**
     * args[0] is JSON text, not an object, so it is parsed here. getString throws when any of the
     * fourteen keys is missing, so all must be present; on failure SDKPay is not called and JS
     * gets no reply, only a printed stack trace.
     */
    private void pay(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            JSONObject payInfo = new JSONObject((String) args.get(0));
            
            String payRmb = payInfo.getString("payRmb");//提交支付给SDK的金额
            String sdkUid = payInfo.getString("sdkUid");//SDK用户ID
            String roleName = payInfo.getString("roleName"); //当前游戏中角色昵称
            String productId = payInfo.getString("productId");//商品ID
            String productName = payInfo.getString("productName");//商品名称
            String roleId = payInfo.getString("roleId");//角色ID
            String serverId = payInfo.getString("serverId");//服务器ID
            
            String orderId = payInfo.getString("orderId");//游戏方订单ID
            String appCallbackUrl = payInfo.getString("appCallbackUrl");//订单回调地址
            String extra1 = payInfo.getString("extra1");//透传参数1
            String extra2 = payInfo.getString("extra2");//透传参数2
            String serverName = payInfo.getString("serverName");//服务器名称
            String level = payInfo.getString("level");//角色等级
            String purchaseType = payInfo.getString("purchaseType");//购买类型
            
            // All fourteen arguments are Strings, so their order must match SDKPay's parameters
            // exactly; a swap would still compile.
            GameMainActivity.mainActivity.SDKPay(payRmb,sdkUid,roleName,productId,productName,roleId,serverId,orderId,appCallbackUrl,
                extra1,extra2,serverName,level,purchaseType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same eleven keys as playLog and sdkRoleInfo and renames several on the way:
     * gameUserId becomes sdkUid, rank becomes level, balance becomes coin, sociaty becomes party
     * and vipRank becomes vipLevel. The three handlers differ only in which activity method gets
     * the values.
     */
    private void createRole(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject playInfo = new JSONObject((String) args.get(0));
            
            String sdkUid = playInfo.getString("gameUserId");//用户ID
            String serverId = playInfo.getString("serverId");//服务器ID
            String roleId = playInfo.getString("roleId");//角色ID
            String roleName = playInfo.getString("roleName");//当前游戏中角色昵称
            String serverName = playInfo.getString("serverName");//服务器名称
            String level = playInfo.getString("rank");//角色等级
            String coin = playInfo.getString("balance");//用户游戏币
            String party = playInfo.getString("sociaty");//角色所属公会（部落、帮派）
            String vipLevel = playInfo.getString("vipRank");//vip等级
            String roleCTime = playInfo.getString("roleCreateTime");//角色创建时间
            String roleLTime = playInfo.getString("roleRankUpTime");//角色等级变化时间

            GameMainActivity.mainActivity.SDKCreateRole(sdkUid, serverId, roleId, roleName, serverName, level, coin, party, vipLevel, roleCTime, roleLTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and key mapping as createRole, forwarded to SDKLoginGame; a missing key stops
     * it with only a printed trace.
     */
    private void playLog(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject playInfo = new JSONObject((String) args.get(0));
            
            String sdkUid = playInfo.getString("gameUserId");//用户ID
            String serverId = playInfo.getString("serverId");//服务器ID
            String roleId = playInfo.getString("roleId");//角色ID
            String roleName = playInfo.getString("roleName");//当前游戏中角色昵称
            String serverName = playInfo.getString("serverName");//服务器名称
            String level = playInfo.getString("rank");//角色等级
            String coin = playInfo.getString("balance");//用户游戏币
            String party = playInfo.getString("sociaty");//角色所属公会（部落、帮派）
            String vipLevel = playInfo.getString("vipRank");//vip等级
            String roleCTime = playInfo.getString("roleCreateTime");//角色创建时间
            String roleLTime = playInfo.getString("roleRankUpTime");//角色等级变化时间
            GameMainActivity.mainActivity.SDKLoginGame(sdkUid, serverId, roleId, roleName, serverName, level, coin, party, vipLevel, roleCTime, roleLTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * needLogin is set before SDKLogout, so the next sdkLogin from JS calls SDKLogin again.
     */
    private void logout() {
        Log.e(TAG, "JSBridge.logout, 游戏层主动调用登出");
		GameMainActivity.needLogin = true;
        GameMainActivity.mainActivity.SDKLogout();
    }

    /**
     * Finishes the activity held in GameMainActivity.mainActivity; no reply is sent.
     */
    private void exit() {
        GameMainActivity.mainActivity.finish();
    }

    /**
     * Same payload and key mapping as createRole, forwarded to SDKPlayerInfo instead.
     */
    private void sdkRoleInfo(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject playInfo = new JSONObject((String) args.get(0));
            
            String sdkUid = playInfo.getString("gameUserId"); //用户ID
            String serverId = playInfo.getString("serverId")  ;//服务器ID
            String roleId = playInfo.getString("roleId");//角色ID
            String roleName = playInfo.getString("roleName");//当前游戏中角色昵称
            String serverName = playInfo.getString("serverName"); //服务器名称
            String level = playInfo.getString("rank");//角色等级
            String coin = playInfo.getString("balance"); //用户游戏币
            String party = playInfo.getString("sociaty");//角色所属公会（部落、帮派）
            String vipLevel = playInfo.getString("vipRank");//vip等级
            String roleCTime = playInfo.getString("roleCreateTime");//角色创建时间
            String roleLTime = playInfo.getString("roleRankUpTime");//角色等级变化时间

            GameMainActivity.mainActivity.SDKPlayerInfo(sdkUid, serverId, roleId, roleName, serverName, level, coin, party, vipLevel, roleCTime, roleLTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs uid, sid, roleName and roleId in the JSON text; a missing key stops the call with only
     * a printed trace.
     */
    private void helpService(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject helpInfo = new JSONObject((String) args.get(0));
            String uid = helpInfo.getString("uid");
            String sid = helpInfo.getString("sid");
            String roleName = helpInfo.getString("roleName");
            String roleId = helpInfo.getString("roleId");

            GameMainActivity.mainActivity.helpService(uid, sid, roleName, roleId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only eventId and extra1 are read, and both must be present; other keys in the payload are
     * ignored.
     */
    private void channlAchiEvement(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject event = new JSONObject((String) args.get(0));
            GameMainActivity.mainActivity.channlAchiEvement(event.getString("eventId"), event.getString("extra1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getPraiseStatus(JSONArray args, CallbackContext callbackContext) {
        // The context is stored before parsing, so it is replaced even when the payload then fails
        // to parse; it then gets the error and no request is sent.
        GameMainActivity.praiseStatusSuccCallbackContext = callbackContext;
        try {
            JSONObject info = new JSONObject((String) args.get(0));
            GameMainActivity.mainActivity.getPraiseStatus(info.getString("gameUserId"));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("SKD ERROR：" + e.getMessage());
        }
    }

    /**
     * Stores the context, then sends the request; with nothing to parse, this handler has no error
     * path of its own.
     */
    private void getPraiseLinkUrl(CallbackContext callbackContext) {
        GameMainActivity.praiseLinkSuccCallbackContext = callbackContext;
        GameMainActivity.mainActivity.getPraiseLinkUrl();
    }

    /**
     * Each static context field holds only the latest caller, so a second call before the first
     * reply overwrites it. The token is read from the activity at call time, and gameUserId, sid,
     * sName, roleId and roleName must all be in the payload.
     */
    private void submitPraiseImage(JSONArray args, CallbackContext callbackContext) {
        GameMainActivity.submitPraiseSuccCallbackContext = callbackContext;
        try {
            JSONObject info = new JSONObject((String) args.get(0));
            GameMainActivity.mainActivity.submitPraiseImage(info.getString("gameUserId"), GameMainActivity.mainActivity.token, "", info.getString("sid"), info.getString("sName"), info.getString("roleId"), info.getString("roleName"));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("SKD ERROR：" + e.getMessage());
        }
    }

    /**
     * Same argument layout as submitPraiseImage, including the activity token and the fixed empty
     * third argument, forwarded to getPraiseGift with its own context field.
     */
    private void getPraiseGift(JSONArray args, CallbackContext callbackContext) {
        GameMainActivity.praiseGiftSuccCallbackContext = callbackContext;
        try {
            JSONObject info = new JSONObject((String) args.get(0));
            GameMainActivity.mainActivity.getPraiseGift(info.getString("gameUserId"), GameMainActivity.mainActivity.token, "", info.getString("sid"), info.getString("sName"), info.getString("roleId"), info.getString("roleName"));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("SKD ERROR：" + e.getMessage());
        }
    }
}
