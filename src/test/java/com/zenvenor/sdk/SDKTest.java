/*
 * Each test starts a fresh GameHost against either the sid server or a fixed-reply server, calls
 * one or two functions, and checks message numbers, stored values, toasts and UCGameSdk's log
 * lines. The tests expect 1002 or 1003 after login, 1006 or 1007 after a session check, and 1008
 * before the relogin in a switch. The later tests use fixed replies to cover the failure paths.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Each of SDK's functions as the game calls it, then the branches that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SDKTest {

	/**
	 * Joins every line logged under UCGameSdk's tag into one string, so a test can search it for a
	 * fragment.
	 */
	private static String ucLog() {
		return ShadowLog.getLogsForTag("UCGameSdk").toString();
	}

	@Test
	public void startInitialisesUcWithTheGamesIds() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The test reads the init outcome only from printed output.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		new GameHost(GameHost.sidServer()).start();
		// Read before the second start, because printed keeps everything written so far.
		boolean failedWithGoodIds = printed.toString("UTF-8").contains("!!!! 初始化失败");
		GameHost game = new GameHost(GameHost.sidServer());
		// A game id of 0 makes UCGameSdk.initSdk reject the ids, so the failure line must appear
		// only after this start.
		game.sdk.setValue("Custom_Gameid", "0");
		game.start();
		// Restored before the asserts, so a failing assert can't leave standard output captured.
		System.setOut(stdout);
		assertFalse(failedWithGoodIds);
		assertTrue(printed.toString("UTF-8").contains("!!!! 初始化失败"));
	}

	@Test
	public void loginStoresTheAccountThen1002() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		// Not all hex ("n" and "o"), so the check below proves that login replaced it.
		game.sdk.setValue("Game_Sdk_Uid", "none");
		game.call("Fun_Login", 1);
		assertEquals(Arrays.asList(1002), game.messages);
		// SidServer's accountId is Integer.toHexString of the sid's hash, which is always
		// lowercase hex.
		assertTrue(game.sdk.getValue("Game_Sdk_Uid").matches("[0-9a-f]+"));
	}

	@Test
	public void checkSessionGives1006ForTheLastSid() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		game.call("Fun_Login", 1);
		game.call("Fun_CheckSession", 1);
		assertEquals(Arrays.asList(1002, 1006), game.messages);
	}

	@Test
	public void switchAccountLogsOutThenLogsInAgain() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		game.call("Fun_Login", 1);
		String first = game.sdk.getValue("Game_Sdk_Uid");
		game.call("Fun_SwitchAccount", 2);
		assertEquals(Arrays.asList(1002, 1008, 1002), game.messages);
		// UCGameSdk numbers the sids sid1, sid2 and so on across the process, so the second login
		// has a different sid and therefore a different hashed account.
		assertNotEquals(first, game.sdk.getValue("Game_Sdk_Uid"));
	}

	@Test
	public void quitDialogFinishesGoesHomeAndKills() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		game.call("Fun_QuitDialog", 0);
		assertTrue(game.activity.isFinishing());
		assertTrue(shadowOf(game.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void enterUserCenterShowsAToast() throws Exception {
		new GameHost(GameHost.sidServer()).start().call("Fun_EnterUserCenter", 0);
		assertEquals("请通过悬浮窗进行操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preChargeStoresTheOrderJson() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		game.call("Fun_Login", 1);
		game.call("Fun_Pre_Charge", 0);
		// roleId joins Game_Used_Uid and Game_Role_Name as 7_Hero, callbackInfo is Game_Server_Id
		// s3, amount is 600 as 6.00, serverId is always 0, and the slashes in the callback URL
		// appear escaped as \/. accountId is whatever login stored.
		assertEquals("{\"roleId\":\"7_Hero\",\"roleName\":\"Hero\",\"grade\":\"12\",\"callbackInfo\":\"s3\",\"amount\":\"6.00\",\"serverId\":\"0\","
				+ "\"notifyUrl\":\"http:\\/\\/127.0.0.1\\/pay\",\"accountId\":\"" + game.sdk.getValue("Game_Sdk_Uid") + "\"}",
				game.sdk.getValue("Game_Charge_Extra_Info"));
	}

	@Test
	public void chargeSendsAThreePartOrderToPayAndRefusesOthers() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		// Only two parts, so Fun_Charge must refuse it with a toast before reaching pay.
		game.sdk.setValue("Game_Charge_Cpid", "order\nMD5");
		game.call("Fun_Charge", 0);
		assertEquals("订单号错误: order\nMD5", ShadowToast.getTextOfLatestToast());
		// UCGameSdk.pay logs a line beginning with "pay", so if no such line exists, pay was never
		// called.
		assertFalse(ucLog().contains("pay"));
		game.sdk.setValue("Game_Charge_Cpid", "order\nMD5\nsigned");
		game.call("Fun_Charge", 0);
		// The three parts map in order to cpOrderId, signType and sign; amount and roleId are
		// derived as in the pre-charge test.
		for (String part : "cpOrderId=order signType=MD5 sign=signed amount=6.00 roleId=7_Hero".split(" ")) {
			assertTrue(part, ucLog().contains(part));
		}
	}

	@Test
	public void enterGameAndLevelUpSubmitTheRoleData() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		// Here roleId is taken from Game_Sdk_Uid, unlike the charge JSON, which builds it from
		// Game_Used_Uid.
		game.sdk.setValue("Game_Sdk_Uid", "uid9");
		game.call("Fun_OnEnterGame", 0);
		game.sdk.setValue("Game_Role_Level", "13");
		game.call("Fun_OnRoleLevelUp", 0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UCGameSdk");
		// No login ran, so the only UC log lines are the two submitRoleData calls: entering the
		// game, then level-up.
		assertEquals(2, logs.size());
		for (String part : "roleId=uid9 roleName=Hero roleLevel=12 roleCTime=1700000000 zoneId=s3 zoneName=Three".split(" ")) {
			assertTrue(part, logs.get(0).msg.contains(part));
		}
		assertTrue(logs.get(1).msg.contains("roleLevel=13"));
	}

	@Test
	public void loginFailsWith1003OnABadReply() throws Exception {
		// A reply marked invalid, a valid reply with creator WDJ but no accountId, and a 500 with
		// an empty body must each give 1003.
		String[][] replies = {{"200", "{\"valid\":\"false\"}"}, {"200", "{\"valid\":\"true\",\"data\":{\"creator\":\"WDJ\"}}"}, {"500", ""}};
		for (String[] reply : replies) {
			// A new server for each reply; every host overwrites Client_Url in the shared AFSDK.
			GameHost game = new GameHost(GameHost.reply(Integer.parseInt(reply[0]), reply[1])).start();
			game.call("Fun_Login", 1);
			assertEquals(reply[1], Arrays.asList(1003), game.messages);
		}
	}

	@Test
	public void loginWithAnotherCreatorWarnsAndStillSucceeds() throws Exception {
		// Unlike the WDJ replies, only the creator differs and accountId is present, so a warning
		// toast is the creator's only effect.
		GameHost game = new GameHost(GameHost.reply(200, "{\"valid\":\"true\",\"data\":{\"creator\":\"XY\",\"accountId\":\"42\"}}")).start();
		game.call("Fun_Login", 1);
		assertEquals(Arrays.asList(1002), game.messages);
		assertEquals("42", game.sdk.getValue("Game_Sdk_Uid"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("XY"));
	}

	@Test
	public void checkSessionGives1007WhenInvalidOrOnAnHttpError() throws Exception {
		// Both an invalid reply and a server error must give 1007; the URL is the assert message,
		// so a failure shows which server caused it.
		for (String url : new String[] {GameHost.reply(200, "{\"valid\":\"false\"}"), GameHost.reply(500, "")}) {
			GameHost game = new GameHost(url).start();
			game.call("Fun_CheckSession", 1);
			assertEquals(url, Arrays.asList(1007), game.messages);
		}
	}

	@Test
	public void anUnregisteredNameIsIgnored() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		// With count 0, call idles once and returns; AFSDK logs the unknown name and sends
		// nothing.
		game.call("Fun_Nothing", 0);
		assertTrue(game.messages.isEmpty());
	}
}
