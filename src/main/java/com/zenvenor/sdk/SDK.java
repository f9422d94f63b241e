/*
 * Connects a host layer reached through AFSDK to the UC game SDK, keeping all state in static
 * fields. globalInit registers string names so the host can call the SDK_ methods by name.
 * androidOnCreate takes the host context as the Activity and starts the SDK, so it has to run
 * before any call that passes mActivity. Login, logout and exit results come back as events on the
 * receiver. A login sid is checked against the game server before the account id is stored and the
 * host is told the outcome through numeric message codes. Payment and role-data calls build their
 * parameters from values the host has stored.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SDK {
	
	/**
	 * Message code the main-looper handler turns into a fresh SDK_Login call; SDK_SwitchAccount
	 * posts it after a delay.
	 */
	private static final int LOGIN = 1000;
	
	/**
	 * Taken from AFSDK in androidOnCreate; the cast on the next line fails unless that context is
	 * an Activity.
	 */
	private static Context mContext = null;
	private static Activity mActivity = null;
	/**
	 * The sid from the last login event; tryEnterGame and SDK_CheckSession both send it to the
	 * server.
	 */
	private static String mSid = null;
	/**
	 * Set only from a valid server reply in tryEnterGame; payment parameters read it, so it stays
	 * null until a login has been confirmed.
	 */
	private static String mAccountId = null;

	/**
	 * Bound to the main looper, so the delayed login runs on the UI thread whichever thread posted
	 * it; any other message code is ignored.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case LOGIN:
				SDK_Login();
				break;
			default:
				break;
			}
        }
    };
	
	/**
	 * The context has to be stored before doInit, because initSdk and every later SDK call receive
	 * mActivity.
	 */
	public static void androidOnCreate()
	{
		mContext = AFSDK.getInstance().getContext();
		mActivity = (Activity)mContext;
		
		// Lets the host's destroy hook reach androidOnDestroy, which detaches the receiver that
		// doInit attaches.
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");

		doInit();
	}
    
    public static void androidOnDestroy()
    {
    	UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }
    
	/**
	 * Only maps host function names to the public static methods below; nothing here touches the
	 * SDK, so it can run before androidOnCreate.
	 */
	public static void globalInit()
	{
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
        AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
        AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
        AFSDK.getInstance().registerFunction("Fun_Pre_Charge", "SDK_PreChargeCoin");
        AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
       
        /// 当用户选择角色进入游戏时回调, 移步游戏中调用
        AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_OnEnterGame");
        
        // 当玩家等级升级时回调
        AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
	}
	
	private static void doInit() {
		// Both ids are parsed with Integer.parseInt, so a missing or non-numeric value throws
		// NumberFormatException out of doInit before initSdk is reached.
		String cpid = AFSDK.getInstance().getValue("Custom_Cpid");
		String gameid = AFSDK.getInstance().getValue("Custom_Gameid");
		
		GameParamInfo gpi = new GameParamInfo();

		//请将您的cpId和gameId与SDK对应起来
		gpi.setCpId(Integer.parseInt(cpid)); 
		gpi.setGameId(Integer.parseInt(gameid)); 
		gpi.setServerId(0);
		gpi.setOrientation(UCOrientation.LANDSCAPE);
		gpi.setEnablePayHistory(true);
		gpi.setEnableUserChange(true);
		
		//构造SDK参数
		SDKParams sdkparams = new SDKParams();
         sdkparams.put("gameParams", gpi);
         sdkparams.put("debugMode", false);
         
         //调用SDK的初始化方法
         try {
             // A missing-activity error is only printed, and the receiver is still registered
             // below.
             UCGameSdk.defaultSdk().initSdk(mActivity, sdkparams);
         } catch (AliLackActivityException e1) {
             e1.printStackTrace();
         }
         
         // Static fields initialise in textual order before any static method runs, so receiver is
         // already set here even though it is declared below, and still set when a new Activity
         // comes after androidOnDestroy.
         UCGameSdk.defaultSdk().registeSDKEventReceiver(receiver);
	}
	
	private static SDKEventReceiver receiver = new SDKEventReceiver() {
		//监听初始化事件
        @Subscribe(event = 1)
        private void onInitSucc() {
       }

       @Subscribe(event = 2)
       private void onInitFailed(String desc) { 
    	   System.out.println("!!!! 初始化失败");
       }
       
       //监听登录事件
       @Subscribe(event = 4)
       private void onLoginSucc(String sid){
    	   // The sid is stored before tryEnterGame because that request reads mSid.
    	   mSid = sid;
    	   tryEnterGame();
       } 

       @Subscribe(event = 5)
       private void onLoginFailed(String desc){
       }
       
       /**
        * 注销（切换帐号）成功
       */
       @Subscribe(event = 13)
       private void onLogoutSucc(){
		   // 以便通知unity 销毁相关登录逻辑
		   AFSDK.getInstance().sendEmptyMessage(1008);
       }
       
       /**
        * 注销（切换帐号）失败
       */
       @Subscribe(event = 14)
       private void onLogoutFailed(){
       }
       
       /**
        * 退出SDK，结束当前界面，回到桌面并结束进程
        * @param desc返回了退出的描述信息
       */
       @Subscribe(event = 15)
       private void onExit(String desc){
    	   // The activity is finished and the home screen started before the process is killed, so
    	   // the user lands on the launcher and nothing runs after the last line.
    	   mActivity.finish();
		   Intent intent = new Intent(Intent.ACTION_MAIN);
		   intent.addCategory(Intent.CATEGORY_HOME);
		   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   mActivity.startActivity(intent);
		   android.os.Process.killProcess(android.os.Process.myPid());
       }
       
       @Subscribe(event = 16)
       private void onExitCanceled(String desc){
       }
	};
	
	/**
	 * Exceptions are only printed, so when the call throws the host gets no 1003 message; a result
	 * arrives only through the login events.
	 */
	public static void SDK_Login()
	{
		try {
		    UCGameSdk.defaultSdk().login(mActivity, null);
		  } catch (AliLackActivityException e1) {
		      e1.printStackTrace();
		  } catch (AliNotInitException e1) {
		      e1.printStackTrace();
		  }
	}
	
	/**
	 * Asks the game server at Client_Url to confirm the sid. A reply like
	 * {"valid":"true","data":{"creator":"wdj","accountId":"77"}} stores "77" in mAccountId and
	 * Game_Sdk_Uid and sends 1002. Any other valid value, or a missing key (which throws inside
	 * the try), sends 1003.
	 */
	private static void tryEnterGame() {
		String url = AFSDK.getInstance().getValue("Client_Url");
		
		RequestParams params = new RequestParams();
		params.put("operation", "GET_SID");
		params.put("sid", mSid);
		
		HttpUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override		
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("Unity", "!!! onSuccess response = " + response);
				boolean isOK = false;
				try {
					if(response.getString("valid").equals("true")){
						JSONObject dataInfo = response.getJSONObject("data");
						String creator = dataInfo.getString("creator");
						mAccountId = dataInfo.getString("accountId");
						
						// A creator other than WDJ or wdj only shows a toast; the login still
						// counts as successful.
						if(!(creator.equals("WDJ") || creator.equals("wdj"))) {
							AFSDK.getInstance().ToastMessage("接入的SDK： " + creator + "不是九游wdj sdk，请检查");
						}
	
						isOK = true;
						AFSDK.getInstance().setValue("Game_Sdk_Uid", mAccountId);
						// 登录成功
						AFSDK.getInstance().sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(!isOK){
					// 登录失败
					AFSDK.getInstance().sendEmptyMessage(1003);
				}
			}
			
			@Override			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.d("Unity", "!!! onFailure response = " + errorResponse);
				AFSDK.getInstance().sendEmptyMessage(1003);
			}
			
			// An error reply whose body is not JSON comes here: it fails the same way.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
	
	/**
	 * Sends the same GET_SID request as tryEnterGame but checks only the valid flag and stores
	 * nothing.
	 */
	public static void SDK_CheckSession()
	{
		String url = AFSDK.getInstance().getValue("Client_Url");
		
		RequestParams params = new RequestParams();
		params.put("operation", "GET_SID");
		params.put("sid", mSid);
		
		HttpUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override		
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("Unity", "!!! onSuccess response = " + response);
				boolean isOK = false;
				try {
					if(response.getString("valid").equals("true")){
						isOK = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 1006: 会话有效, 1007: 会话无效
				if(!isOK){
					AFSDK.getInstance().sendEmptyMessage(1007);
				}else{
					AFSDK.getInstance().sendEmptyMessage(1006);
				}
			}
			
			@Override			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(1007);
			}
			
			// An error reply whose body is not JSON comes here: it fails the same way.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
	
	/**
	 * Logout errors are only printed, so the re-login 1000 ms later runs whether or not logout
	 * worked; a successful logout also sends 1008 from onLogoutSucc.
	 */
	public static void SDK_SwitchAccount()
	{
        try {
            UCGameSdk.defaultSdk().logout(mActivity, null);
          } catch (AliLackActivityException e1) {
              e1.printStackTrace();
          } catch (AliNotInitException e1) {
              e1.printStackTrace();
          }
        
        // 延迟1000 ms 后重新登录
        handler.sendEmptyMessageDelayed(LOGIN, 1000);
	}
	
	public static void SDK_QuitDialog()
	{
		try {
            // Shows the SDK's exit flow; a confirmed exit arrives as event 15, which ends the
            // process.
            UCGameSdk.defaultSdk().exit(mActivity,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public static void SDK_EnterUserCenter()
	{	
		AFSDK.getInstance().ToastMessage("请通过悬浮窗进行操作");
	}
	
	/**
	 * Builds the order fields as a JSON string. roleId joins the used uid and role name with "_".
	 * The money value is in cents, so 600 becomes "6.00", and callbackInfo carries the game server
	 * id.
	 */
	private static String GetSignJsonStr()
	{
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		String roleId = AFSDK.getInstance().getValue("Game_Used_Uid") + "_" + roleName;
		String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String gameServerId = AFSDK.getInstance().getValue("Game_Server_Id");
		// NumberFormatException from a missing or non-numeric money value is not caught here, so
		// it reaches the caller.
		int money = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_Money"));
		String priceStr = String.format("%.2f", money / 100.0f);
		String serverId = "0";
		String notifyUrl = AFSDK.getInstance().getValue("Pay_Callback_Url");

		JSONObject json = new JSONObject();
		try {
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("grade", roleLevel);
			json.put("callbackInfo", gameServerId);
			json.put("amount", priceStr);
			json.put("serverId", serverId);
			json.put("notifyUrl", notifyUrl);
			json.put("accountId", mAccountId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	public static void SDK_PreChargeCoin()
	{
		// The stored JSON has the same field names and values that SDK_ChargeCoin later passes to
		// pay, except cpOrderId, signType and sign.
		String signStr = GetSignJsonStr();
		AFSDK.getInstance().setValue("Game_Charge_Extra_Info", signStr);
	}
	
	public static void SDK_ChargeCoin()
	{
		// 服务器返回的订单号、签名方式和签名, 以换行分隔
		String cpid_signType_sign = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		// Expects exactly three lines: order id, sign type and signature. For example
		// "order42\ntype\nsig" gives cpOrderId "order42". Any other count shows a toast and stops
		// before the money value is read.
		String[] datas = cpid_signType_sign.split("\n");
		if(datas.length != 3){
			AFSDK.getInstance().ToastMessage("订单号错误: " + cpid_signType_sign);
			return;
		}
		
		String pay_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
		int pay_money = Integer.parseInt(pay_money_str);
		// Same cents-to-amount rule as GetSignJsonStr: 1999 becomes "19.99".
		String amount_str = String.format("%.2f", pay_money / 100.0f);
		
		String notifyUrl = AFSDK.getInstance().getValue("Pay_Callback_Url"); //通知地址
		String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		String roleId = AFSDK.getInstance().getValue("Game_Used_Uid") + "_" + roleName;
		String serverId = "0";
		
		String cpOrderId = datas[0];
		String signType = datas[1];
		String paySign = datas[2];
		
		String gameServerId = AFSDK.getInstance().getValue("Game_Server_Id");
		
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("callbackInfo",gameServerId);//自定义透传参数
		paramMap.put("serverId",serverId);       //游戏中的区服ID 
		paramMap.put("roleId",roleId);           //游戏中的角色ID
		paramMap.put("roleName",roleName);       //游戏中的角色名称
		paramMap.put("grade",roleLevel);           //游戏中的角色等级
		paramMap.put("notifyUrl", notifyUrl);       //支付结果通知地址
		paramMap.put("amount",amount_str);          //支付金额

		paramMap.put("cpOrderId",cpOrderId);  //游戏CP自己的订单ID
		paramMap.put("accountId",mAccountId);     //SDK帐号ID
		paramMap.put("signType", signType);//sign使用的签名方式    
		
		SDKParams sdkParams = new SDKParams();
		sdkParams.putAll(paramMap);
		       
		//通过游戏服务器获取到的签名结果
		sdkParams.put("sign", paySign);
		       
		//调用pay
		try {
            // Payment errors are only printed; nothing is reported to the host here.
            UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	
	/**
	 * Entering the game and levelling up both submit the same role snapshot.
	 */
	public static void SDK_OnEnterGame() {
		submitExtendData();
	}
	
	
	public static void SDK_OnRoleLevelUp() {
		submitExtendData();
	}
	
	/**
	 * Unlike the payment fields, roleId here is Game_Sdk_Uid, the account id saved after login.
	 * The level and create time are parsed with Long.parseLong outside the try, so a bad value
	 * throws NumberFormatException to the caller before anything is sent.
	 */
	private static void submitExtendData() {
		// 获取角色等级
		long roleLevel = Long.parseLong(AFSDK.getInstance().getValue("Game_Role_Level"));
		// 获取角色创建时间
		long roleCTime = Long.parseLong(AFSDK.getInstance().getValue("Game_Role_Create_Time"));
		// 获取用户ID
		String roleId = AFSDK.getInstance().getValue("Game_Sdk_Uid");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		// 获取服务器ID_Name
		String zoneId = AFSDK.getInstance().getValue("Game_Server_Id");
		String zoneName = AFSDK.getInstance().getValue("Game_Server_Name");
		
		// 设置参数到SDKParams
		SDKParams params = new SDKParams();
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("roleLevel", roleLevel);
		params.put("roleCTime", roleCTime);
		params.put("zoneId", zoneId);
		params.put("zoneName", zoneName);

		// 调用接口
		try {
			UCGameSdk.defaultSdk().submitRoleData(mActivity, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
}
