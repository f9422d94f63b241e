/*
 * Checks that after Fun_Android_On_Destroy the quit function no longer finishes the old Activity,
 * and that a second start with a fresh Activity makes login answer 1002 again.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apart from SDKTest, in a JVM of its own: it destroys SDK's Activity and creates another. */
@RunWith(RobolectricTestRunner.class)
public class DestroyTest {

	@Test
	public void destroyStopsTheEventsUntilCreatedAgain() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		game.call("Fun_Android_On_Destroy", 0);
		game.call("Fun_QuitDialog", 0);
		assertFalse(game.activity.isFinishing());

		// AFSDK is a single instance, so this start replaces the Activity and Handler the first
		// host gave it.
		GameHost again = new GameHost(GameHost.sidServer()).start();
		again.call("Fun_Login", 1);
		assertEquals(Arrays.asList(1002), again.messages);
	}
}
