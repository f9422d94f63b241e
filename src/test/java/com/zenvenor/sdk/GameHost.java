/*
 * Builds a Robolectric Activity, fills AFSDK's shared values and records the Handler's messages in
 * a list that tests read. call then pumps the main looper until the expected number of messages
 * has arrived. sidServer and reply start local HTTP servers whose addresses go into Client_Url.
 * AFSDK is one instance, so each new GameHost overwrites the previous host's values and, on start,
 * its Activity and Handler.
 */
package com.zenvenor.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.server.SidServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Does the game's part under Robolectric: sets the values, starts AFSDK and collects its messages. */
public class GameHost {
	/**
	 * Static, so every GameHost in the JVM shares the one SidServer started by the first call.
	 */
	private static String sidServerUrl = null;

	/**
	 * Filled on the main looper, in arrival order, only while a test pumps that looper.
	 */
	public final List<Integer> messages = new ArrayList<Integer>();
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final AFSDK sdk = AFSDK.getInstance();

	public GameHost(String clientUrl) {
		// Both ids must be positive for init to succeed; SDKTest sets the game id to 0 to make it
		// fail.
		sdk.setValue("Custom_Cpid", "1001");
		sdk.setValue("Custom_Gameid", "2002");
		sdk.setValue("Client_Url", clientUrl);
		sdk.setValue("Pay_Callback_Url", "http://127.0.0.1/pay");
		sdk.setValue("Game_Used_Uid", "7");
		sdk.setValue("Game_Role_Name", "Hero");
		sdk.setValue("Game_Role_Level", "12");
		sdk.setValue("Game_Role_Create_Time", "1700000000");
		sdk.setValue("Game_Server_Id", "s3");
		sdk.setValue("Game_Server_Name", "Three");
		// The charge tests expect this to come out as amount 6.00, that is, 600 divided by 100.
		sdk.setValue("Game_Charge_Money", "600");
	}

	public GameHost start() {
		// Messages go to the main looper, so they are handled only when the test idles it, never
		// on their own.
		sdk.start(activity, new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				Log.i("Game", "message " + msg.what);
				messages.add(msg.what);
			}
		});
		// Runs what start posted to the main looper, such as the init result, before the test
		// continues.
		shadowOf(getMainLooper()).idle();
		return this;
	}

	/** Calls fun by name, then runs the main looper until count more messages came, or 10 s passed. */
	public void call(String fun, int count) throws InterruptedException {
		// Counted from the current size, so messages left by earlier calls don't satisfy this one;
		// with count 0 the loop below is skipped.
		int wanted = messages.size() + count;
		sdk.callFunction(fun);
		// Each round advances the looper clock by 100 ms and sleeps 10 ms of real time, so work on
		// other threads, such as an HTTP reply, can post back. The loop stops as soon as enough
		// messages have come.
		for (int i = 0; i < 1000 && messages.size() < wanted; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		// Runs tasks that are still due, so anything posted while handling the last message is
		// done before the test checks.
		shadowOf(getMainLooper()).idle();
	}

	/** The address of the game server stand-in, started once. */
	public static String sidServer() throws Exception {
		if (sidServerUrl == null) {
			sidServerUrl = address(SidServer.start());
		}
		return sidServerUrl;
	}

	/** A server on 127.0.0.1 that gives every request the same reply; its address. */
	public static String reply(int status, String body) throws Exception {
		// Port 0 lets the system choose a free port, which address reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// With an empty body the length is 0, which makes HttpServer use chunked encoding;
			// close then ends the reply with no bytes.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return address(server);
	}

	private static String address(HttpServer server) {
		// Ends in a slash, so the result is the server root.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
