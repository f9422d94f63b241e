package com.zenvenor.sdk;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apart from SDKTest, in a JVM of its own: after Fun_Android_On_Destroy SDK's receiver stays null. */
@RunWith(RobolectricTestRunner.class)
public class DestroyTest {

	@Test
	public void destroyStopsTheEvents() throws Exception {
		GameHost game = new GameHost(GameHost.sidServer()).start();
		game.call("Fun_Android_On_Destroy", 0);
		game.call("Fun_QuitDialog", 0);
		assertFalse(game.activity.isFinishing());
	}
}
