/*
 * Drives each SDK-backed job through JSBridge with Play.call and checks two things: the text
 * answer the game would get, and the lines ChannelSdk logged under its tag, read back through
 * Robolectric's ShadowLog. Each test gets a fresh activity from Play.start, so needLogin starts
 * true and the tests rely on sdkLog holding only their own lines. JSON from the game arrives as
 * one quoted string inside the argument array, which argument builds.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cookiesjoy.pal.GameMainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The jobs that go through the channel SDK's stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkJobsTest {

    /**
     * The key order matches the names SDKPay passes to named, because the pay test compares the
     * logged order with this text character for character.
     */
    private static final String PAY = "{\"payRmb\":\"6\",\"sdkUid\":\"u1\",\"roleName\":\"Ann\",\"productId\":\"p1\","
        + "\"productName\":\"Gems\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"orderId\":\"o1\",\"appCallbackUrl\":\"cb\","
        + "\"extra1\":\"e1\",\"extra2\":\"e2\",\"serverName\":\"One\",\"level\":\"9\",\"purchaseType\":\"gem\"}";

    /**
     * Carries no token, so the praise jobs must get it from the signed-in session; that is why
     * they are refused before login.
     */
    private static final String USER = argument(
        "{\"gameUserId\":\"u1\",\"sid\":\"s1\",\"sName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\"}");

    private GameMainActivity activity;

    @Before
    public void start() {
        activity = Play.start();
    }

    /** What the stand-in logged, one message each. */
    private static List<String> sdkLog() {
        // Messages come in the order they were logged; item.msg drops the tag and level.
        return ShadowLog.getLogsForTag("ChannelSdk").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Calls sdkLogin and returns the account it answered with. */
    private JSONObject login() throws Exception {
        String answer = Play.call(activity, "sdkLogin", "[]");
        assertTrue(answer, answer.startsWith("OK "));
        // Answers read "OK " plus the message and a newline. substring(3) drops the prefix, and
        // the JSON parser ignores the trailing newline.
        return new JSONObject(answer.substring(3));
    }

    /** A JSON text argument, as the game sends it. */
    private static String argument(String json) {
        return "[" + JSONObject.quote(json) + "]";
    }

    @Test
    public void sdkLoginAnswersAccountAndKeepsToken() throws Exception {
        JSONObject account = login();
        assertFalse(account.getString("sdkUid").isEmpty());
        assertEquals(account.getString("token"), activity.token);
        assertFalse(GameMainActivity.needLogin);
    }

    @Test
    public void secondSdkLoginSignsInOnlyAfterUnlockLogin() throws Exception {
        String first = login().getString("token");
        // Once the first sign-in has set needLogin to false, sdkLogin sends no answer at all,
        // which Play.call shows as an empty string.
        assertEquals("", Play.call(activity, "sdkLogin", "[]"));
        Play.call(activity, "unlockLogin", "[]");
        assertNotEquals(first, login().getString("token"));
    }

    @Test
    public void logoutThenSdkLoginGivesNewTokenForSameAccount() throws Exception {
        JSONObject before = login();
        Play.call(activity, "logout", "[]");
        assertNull(activity.token);
        JSONObject after = login();
        // The account id survives logout in the app's preferences, so only the token changes.
        assertEquals(before.getString("sdkUid"), after.getString("sdkUid"));
        assertNotEquals(before.getString("token"), after.getString("token"));
    }

    @Test
    public void destoryAccountThenSdkLoginGivesNewAccount() throws Exception {
        String before = login().getString("sdkUid");
        Play.call(activity, "destoryAccount", "[]");
        assertNull(activity.token);
        assertTrue(GameMainActivity.needLogin);
        // Deletion removes the stored id, so the next sign-in makes a new one.
        assertNotEquals(before, login().getString("sdkUid"));
    }

    @Test
    public void sdkPayHandsWholeOrderAndIsUnpaid_AndAnOrderLackingAKeyReachesNoStandIn() throws Exception {
        // Dropping the level pair leaves an order with thirteen keys. The empty log shows that it
        // never reached ChannelSdk.pay.
        Play.call(activity, "sdkPay", argument(PAY.replace(",\"level\":\"9\"", "")));
        assertTrue(sdkLog().isEmpty());

        Play.call(activity, "sdkPay", argument(PAY));
        assertEquals("pay " + PAY, sdkLog().get(0));
        // ChannelSdk refuses every payment with msg unpaid and logs the refusal right after the
        // order.
        assertEquals("refused {\"msg\":\"unpaid\"}", sdkLog().get(1));
    }

    @Test
    public void roleReportsReachStandInMapped() throws Exception {
        String role = "{\"gameUserId\":\"u1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
            + "\"serverName\":\"One\",\"rank\":\"7\",\"balance\":\"100\",\"sociaty\":\"Owls\",\"vipRank\":\"2\","
            + "\"roleCreateTime\":\"1000\",\"roleRankUpTime\":\"2000\"}";
        // The game's names map to the SDK's: gameUserId to sdkUid, rank to level, balance to coin,
        // sociaty to party, vipRank to vipLevel, roleCreateTime to roleCTime and roleRankUpTime to
        // roleLTime. So rank 7 is logged as level 7.
        String mapped = "{\"sdkUid\":\"u1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
            + "\"serverName\":\"One\",\"level\":\"7\",\"coin\":\"100\",\"party\":\"Owls\",\"vipLevel\":\"2\","
            + "\"roleCTime\":\"1000\",\"roleLTime\":\"2000\"}";
        Play.call(activity, "createRole", argument(role));
        Play.call(activity, "playLog", argument(role));
        Play.call(activity, "sdkRoleInfo", argument(role));
        // createRole, playLog and sdkRoleInfo each log their own event name before the same mapped
        // role.
        assertEquals(List.of("role created " + mapped, "game entered " + mapped, "role info " + mapped), sdkLog());
    }

    @Test
    public void helpServiceOpensCustomerService() throws Exception {
        Play.call(activity, "helpService", argument("{\"uid\":\"u1\",\"sid\":\"s1\",\"roleName\":\"Ann\",\"roleId\":\"r1\"}"));
        assertEquals(List.of("customer service {\"uid\":\"u1\",\"sid\":\"s1\",\"roleName\":\"Ann\",\"roleId\":\"r1\"}"), sdkLog());
    }

    @Test
    public void channlAchiEvementReportsTheEvent() throws Exception {
        Play.call(activity, "channlAchiEvement", argument("{\"eventId\":\"boss\",\"extra1\":\"x\"}"));
        assertEquals(List.of("event boss x"), sdkLog());
    }

    @Test
    public void reviewRewardFlowAfterSdkLogin() throws Exception {
        login();
        assertEquals("OK {\"status\":0}\n", Play.call(activity, "getPraiseStatus", USER));
        // org.json writes each / as \/, so the market link for this package appears escaped.
        assertEquals("OK {\"url\":\"market:\\/\\/details?id=com.cookiesjoy.pal\"}\n", Play.call(activity, "getPraiseLinkUrl", "[]"));
        assertEquals("OK {\"status\":1}\n", Play.call(activity, "submitPraiseImage", USER));
        assertEquals("OK {\"status\":1}\n", Play.call(activity, "getPraiseStatus", USER));
        // The state goes from 0 to 1 after the screenshot and to 2 after the gift. Asking for the
        // gift again is refused because the state is no longer 1.
        assertEquals("OK {\"status\":2}\n", Play.call(activity, "getPraiseGift", USER));
        assertTrue(Play.call(activity, "getPraiseGift", USER).startsWith("ERROR {\"msg\""));
    }

    @Test
    public void submitPraiseImageRefusedWhenNoAccountIsSignedIn() throws Exception {
        assertTrue(Play.call(activity, "submitPraiseImage", USER).startsWith("ERROR {\"msg\""));
        // The refused submission leaves the user's state at 0.
        assertEquals("OK {\"status\":0}\n", Play.call(activity, "getPraiseStatus", USER));
    }
}
