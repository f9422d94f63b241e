// Stand-in for the UC game SDK (sign-in and billing), which no registry serves: see README.md.
// It answers later, on the main looper, through the receivers' @Subscribe methods; pay answers unpaid.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final String[] ROLE_KEYS = {"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"};
	private static final UCGameSdk sdk = new UCGameSdk();

	private final Set<SDKEventReceiver> receivers = new LinkedHashSet<SDKEventReceiver>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean inited = false;
	private int logins = 0;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		requireActivity(activity);
		GameParamInfo info = (GameParamInfo) params.get("gameParams");
		inited = info.getCpId() > 0 && info.getGameId() > 0;
		if (inited) {
			post(1, null);
		} else {
			post(2, "cpId and gameId must be positive");
		}
	}

	public void registeSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void login(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
		requireInit(activity);
		// The sid is made up from a counter, so the first login gives sid1 and the next sid2. The
		// real SDK instead shows its sign-in screen and gets the sid from its own server.
		post(4, "sid" + (++logins));
	}

	public void logout(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
		requireInit(activity);
		post(13, null);
	}

	public void exit(Activity activity, String params) throws AliLackActivityException {
		requireActivity(activity);
		post(15, "exit");
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		requireInit(activity);
		// This stub only logs the call: no payment screen opens and no event is posted. The real
		// SDK takes the player through its billing flow instead.
		Log.i(TAG, "pay " + params + ": unpaid");
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		requireInit(activity);
		for (String key : ROLE_KEYS) {
			if (params.get(key) == null) {
				throw new IllegalArgumentException("missing " + key);
			}
		}
		Log.i(TAG, "submitRoleData " + params);
	}

	private void requireActivity(Activity activity) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
	}

	private void requireInit(Activity activity) throws AliLackActivityException, AliNotInitException {
		requireActivity(activity);
		if (!inited) {
			throw new AliNotInitException();
		}
	}

	/** Calls each registered receiver's methods subscribed to event, with arg where they take one. */
	private void post(final int event, final String arg) {
		handler.post(new Runnable() {
			public void run() {
				for (SDKEventReceiver receiver : receivers.toArray(new SDKEventReceiver[0])) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						if (subscribe == null || subscribe.event() != event) {
							continue;
						}
						method.setAccessible(true);
						try {
							method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : new Object[] {arg});
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
	}
}
