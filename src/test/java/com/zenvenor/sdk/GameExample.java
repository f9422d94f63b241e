/*
 * Calls every function once, in the order a game would, and prints what each call produced instead
 * of asserting it. The output shows the message numbers, the stored uid and order JSON, the latest
 * toast and what the quit did to the Activity and process. Message counts passed to call match
 * what SDKTest expects for each function.
 */
package com.zenvenor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part, as the Unity game does it, under Robolectric: starts the plug-in against the
 * game server stand-in and calls each function by name, printing what comes back.
 * Run: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void playTheGamesPart() throws Exception {
		// Sends Android log output to standard output, so the SDK's and the host's log lines
		// appear between the prints.
		ShadowLog.stream = System.out;
		GameHost game = new GameHost(GameHost.sidServer()).start();
		game.call("Fun_Login", 1);
		System.out.println("Game_Sdk_Uid = " + game.sdk.getValue("Game_Sdk_Uid"));
		game.call("Fun_CheckSession", 1);
		game.call("Fun_OnEnterGame", 0);
		game.call("Fun_OnRoleLevelUp", 0);
		game.call("Fun_Pre_Charge", 0);
		System.out.println("Game_Charge_Extra_Info = " + game.sdk.getValue("Game_Charge_Extra_Info"));
		// Three newline-separated parts: order id, sign type and sign; SDKTest shows a two-part
		// value is refused.
		game.sdk.setValue("Game_Charge_Cpid", "order\nsignType\nsign");
		game.call("Fun_Charge", 0);
		game.call("Fun_EnterUserCenter", 0);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Two messages are awaited: SDKTest expects 1008 from the logout, then 1002 from the new
		// login.
		game.call("Fun_SwitchAccount", 2);
		System.out.println("Game_Sdk_Uid = " + game.sdk.getValue("Game_Sdk_Uid"));
		game.call("Fun_QuitDialog", 0);
		Intent home = shadowOf(game.activity).getNextStartedActivity();
		System.out.println("exit: finishing " + game.activity.isFinishing() + ", started " + home
				+ ", killed " + ShadowProcess.wasKilled(android.os.Process.myPid()));
		game.call("Fun_Android_On_Destroy", 0);
	}
}
