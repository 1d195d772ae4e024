/*
 * Static configuration lookups that other code calls without an instance. It reads resources
 * through `WBApplication.getApplication()`, logging lookup failures and returning false or null.
 * It also holds a host list parsed from JSON and caches a device id that is kept in step with
 * DeviceUtils. The environment and the api_encrypt flag live in the "dev_env" preferences and are
 * re-read on every call. The three URL builders choose a host resource by that environment and
 * append a path resource; in the online environment the API and image URLs take a random host from
 * the list.
 */
package com.dratevik.wildbirds.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.utils.DeviceUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;
import java.util.Random;

public class AppConfig {
	public static boolean getBooleanResource(int resourceId){
		boolean value = false;
		try {
			// Before the WBApplication constructor runs, `getApplication()` is null; the resulting
			// exception is caught, and the method returns false.
			value = WBApplication.getApplication().getResources().getBoolean(resourceId);
		} catch (Throwable t) {
			WBLog.logException(t);
		}
		return value;
	}

	/** Same as {@link #getBooleanResource}. */
	public static boolean getBoolean(int resourceId){ return getBooleanResource(resourceId); }

	public static String getStringResource(int resourceId){
		String value = null;
		try {
			value = WBApplication.getApplication().getResources().getString(resourceId);
		} catch (Throwable t) {
			WBLog.logException(t);
		}
		return value;
	}

	public static final int ENV_ONLINE = 1;
	public static final int ENV_DEV = 2;
	public static final int ENV_TEST = 3;
	public static final int ENV_PRE = 4;
	public static final int ENV_DEFAULT = ENV_ONLINE;
	
	private static List<String> hostList;
	private static String deviceId;
	
	public static void setHostList(String json){
		try{
			// A parse failure keeps the previous list. JSON "null" yields a null list, which makes
			// `getRandomHost` fall back to its resource.
			hostList = new Gson().fromJson(json, List.class);
		}catch(Throwable t){
			WBLog.logException(t);
		}
	}
	
	public static String getRandomHost(){
		// With no list, or an empty one, the host comes from R.string.C unchanged, without the
		// scheme check below.
		if(hostList == null || hostList.isEmpty()){
			return getStringResource(R.string.C);
		}
		int index = 0;
		int length = hostList.size();
		// A single host skips Random. With three hosts, `nextInt(3)` picks index 0, 1 or 2.
		if (length != 1) {
			index = new Random().nextInt(length);
		}
		String host = hostList.get(index);
		if (!host.startsWith("http")) {
			host = "http://" + host;
		}
		return host;
	}
	
	public static void setDeviceId(String id){
		deviceId = id;
		DeviceUtils.setDeviceId(deviceId);
	}
	
	public static String getDeviceId(){
		// A blank cache is reloaded from DeviceUtils on each call until a non-blank id is
		// returned.
		if (StringUtil.isBlank(deviceId)){
			deviceId = DeviceUtils.getDeviceId();
		}
		return deviceId;
	}
	
	/**
	 * Clears both this cache and DeviceUtils, so the next `getDeviceId` reloads.
	 */
	public static void clearDeviceId(){
		deviceId = null;
		DeviceUtils.clearDeviceId();
	}
	
	public static int getEnv(){
		SharedPreferences devEnvPreferences = WBApplication.getAppContext().getSharedPreferences(CommonDefine.SpKey.devEnvPrefs, Context.MODE_PRIVATE);
		// When no value is stored, the environment defaults to ENV_ONLINE (1).
		int env = devEnvPreferences.getInt("env", ENV_DEFAULT);
		return env;
	}
	
	public static void setEnv(int env){
		SharedPreferences devEnvPreferences = WBApplication.getAppContext().getSharedPreferences(CommonDefine.SpKey.devEnvPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = devEnvPreferences.edit();
		editor.putInt("env", env);
		// `commit` writes synchronously, so a following `getEnv` sees the new value.
		editor.commit();
	}
	
	public static boolean isApiEncrypt(){
		SharedPreferences devEnvPreferences = WBApplication.getAppContext().getSharedPreferences(CommonDefine.SpKey.devEnvPrefs, Context.MODE_PRIVATE);
		// Defaults to true when the flag has never been set.
		boolean apiEncrypt = devEnvPreferences.getBoolean("api_encrypt", true);
		return apiEncrypt;
	}
	
	public static void setApiEncrypt(boolean apiEncrypt){
		SharedPreferences devEnvPreferences = WBApplication.getAppContext().getSharedPreferences(CommonDefine.SpKey.devEnvPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = devEnvPreferences.edit();
		editor.putBoolean("api_encrypt", apiEncrypt);
		editor.commit();
	}
	
	public static String getApiBaseUrl(){
		String baseUrl = null;
		// For example, env 2 (ENV_DEV) gives R.string.D + R.string.F. Any value other than 1 to 4
		// returns null, as in the other two builders.
		switch(getEnv()){
		case ENV_ONLINE:
			baseUrl = getRandomHost() + getStringResource(R.string.F);
			break;
		case ENV_DEV:
			baseUrl = getStringResource(R.string.D) + getStringResource(R.string.F);
			break;
		case ENV_TEST:
			baseUrl = getStringResource(R.string.A) + getStringResource(R.string.F);
			break;
		case ENV_PRE:
			baseUrl = getStringResource(R.string.B) + getStringResource(R.string.F);
			break;
		default:
			break;
		}
		return baseUrl;
	}
	
	public static String getWebBaseUrl(){
		String baseUrl = null;
		switch(getEnv()){
		case ENV_ONLINE:
			// Online web URLs always use R.string.S, not a random host.
			baseUrl = getStringResource(R.string.S) + getStringResource(R.string.E);
			break;
		case ENV_DEV:
			baseUrl = getStringResource(R.string.D) + getStringResource(R.string.E);
			break;
		case ENV_TEST:
			baseUrl = getStringResource(R.string.A) + getStringResource(R.string.E);
			break;
		case ENV_PRE:
			baseUrl = getStringResource(R.string.B) + getStringResource(R.string.E);
			break;
		default:
			break;
		}
		return baseUrl;
	}
	
	public static String getImageBaseUrl(){
		String baseUrl = null;
		switch(getEnv()){
		case ENV_ONLINE:
			baseUrl = getRandomHost() + getStringResource(R.string.eb);
			break;
		case ENV_DEV:
			baseUrl = getStringResource(R.string.D) + getStringResource(R.string.eb);
			break;
		case ENV_TEST:
			baseUrl = getStringResource(R.string.A) + getStringResource(R.string.eb);
			break;
		case ENV_PRE:
			baseUrl = getStringResource(R.string.B) + getStringResource(R.string.eb);
			break;
		default:
			break;
		}
		return baseUrl;
	}

}
