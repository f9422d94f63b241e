/*
 * Keeps one shared set of string values and a table from function names to static SDK method
 * names. start stores the Activity and Handler and initialises SDK. callFunction reaches SDK by
 * reflection, and results go back to the game as message numbers through sendEmptyMessage. start
 * must run before sendEmptyMessage or ToastMessage, because both use what start stored.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.sdk.SDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between the game and SDK: the game sets values, starts it with its Activity and
 * Handler, calls SDK's functions by their registered names, and gets message numbers back.
 */
public class AFSDK {
	
	/**
	 * Created on the first getInstance call and kept for the whole process, so every GameHost in a
	 * test JVM reads and overwrites the same values.
	 */
	private static AFSDK instance = null;
	
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Function name to the name of a public static no-argument SDK method; registering a name
	 * again replaces the earlier method name.
	 */
	private Map<String, String> mFunctions = new HashMap<String, String>();
	/**
	 * getValue gives null for a key that was never set.
	 */
	private Map<String, String> mValues = new HashMap<String, String>();
	
	public static AFSDK getInstance()
	{
		if(instance == null){
			instance = new AFSDK();
		}
		return instance;
	}
	
	public void start(Activity activity, Handler handler)
	{
		mContext = activity;
		mHandler = handler;
		SDK.globalInit();
		SDK.androidOnCreate();
	}
	
	/**
	 * Invokes the static SDK method registered under funName; a name that nothing registered is
	 * logged and ignored.
	 */
	public void callFunction(String funName)
	{
		String methodName = mFunctions.get(funName);
		if(methodName == null){
			Log.w("AFSDK", "no function registered as " + funName);
			return;
		}
		try {
			// getMethod with no parameter types finds only public no-argument methods, and
			// invoke(null) works only for static ones. An exception thrown inside the method
			// arrives as InvocationTargetException, a ReflectiveOperationException, so it is
			// rethrown with funName attached.
			SDK.class.getMethod(methodName).invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(funName, e);
		}
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	public void registerFunction(String funName, String methodName)
	{
		mFunctions.put(funName, methodName);
	}
	
	public String getValue(String key)
	{
		return mValues.get(key);
	}
	
	public void setValue(String key, String value)
	{
		mValues.put(key, value);
	}
	
	public void sendEmptyMessage(int what)
	{
		// Before start, mHandler is null and this throws NullPointerException.
		mHandler.sendEmptyMessage(what);
	}
	
	public void ToastMessage(String msg)
	{
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
