/*
 * An Android Application subclass that, on startup, keeps static references to itself and to its
 * application context for global access. It installs LeakCanary when a boolean resource allows it,
 * then wires two service proxies into ServiceProxyFactory before running the app initializers.
 * Database opens are routed per process, so each secondary process gets its own file. Framework
 * directories fall back to fixed paths when the framework returns null. The static getters return
 * null until the constructor, and for the context `onCreate`, have run.
 */
package com.dratevik.wildbirds;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.InitHelper;
import com.dratevik.wildbirds.app.init.AppInitializer;
import com.dratevik.wildbirds.app.serviceproxy.WbServiceProxy;
import com.dratevik.wildbirds.core.resourcelocator.LocatorServiceProxy;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;

public class WBApplication extends Application{
	private static final String TAG = "WBApplication";
	//static field leak, here using the application context
	private static Context mContext;
	public static Context getAppContext() {
		return mContext;
	}

	private static WBApplication myself;
	private static RefWatcher refWatcher;

	public WBApplication(){
		super();
		myself = this;
	}

	/**
	 * Stays null unless LeakCanary was installed in `onCreate`, so callers must handle null.
	 */
	public static RefWatcher getRefWatcher() { return refWatcher; }

	public static WBApplication getApplication(){
		return myself;
	}

    @Override
    public void onCreate(){
        super.onCreate();
        // `getBooleanResource` returns false when the lookup fails, which leaves LeakCanary off.
        if (AppConfig.getBooleanResource(R.bool.k)) {
            refWatcher = LeakCanary.install(this);
        }
        // Must be set before anything that calls `getAppContext`; `AppConfig`'s preference methods
        // dereference it.
        mContext = getApplicationContext();

        WbServiceProxy wb = new WbServiceProxy(mContext);
        // The locator wraps `wb`, so `wb` has to be built first; it is registered under the key
        // "proxy_resource_locator".
        LocatorServiceProxy locator = new LocatorServiceProxy(wb);

        ServiceProxyFactory.setBaseProxy(wb);
        ServiceProxyFactory.register("proxy_resource_locator", locator);

        // Runs only after the base proxy and the locator are registered with ServiceProxyFactory.
        InitHelper init = new InitHelper();
        init.init();
        AppInitializer.registerLifecycleReceiver();
        AppInitializer.initOnce();
    }
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		SQLiteDatabase dbConn = null;
		
		String processName = Utils.getProcessName();
		WBLog.debug(TAG, "processName:" + processName);
		// A process name with ':' after its first character gets its own database file: process
		// "com.dratevik.wildbirds:push" opening "app.db" uses "push_app.db". The main process
		// keeps the plain name.
		if(!StringUtil.isBlank(processName) && processName.indexOf(':') > 0){
			int appendPos = processName.indexOf(':');
			// Everything after the first ':' becomes the prefix, so process "a:b:c" opening "x.db"
			// uses "b:c_x.db".
			String append = processName.substring(appendPos+1);
			
			String dbname = append + "_" + name;
			WBLog.debug(TAG, "dbname:" + dbname);
			dbConn = hookDatabase(dbname,mode,factory);
		}else{
			dbConn = hookDatabase(name,mode,factory);
		}
		return dbConn;
	}
	
	/**
	 * Returns null instead of throwing when the database cannot be opened. Callers of
	 * `openOrCreateDatabase` therefore get null on failure.
	 */
	public SQLiteDatabase hookDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory){
		SQLiteDatabase dbConn = null;
		if(Build.VERSION.SDK_INT < 11){
			try{
				dbConn = super.openOrCreateDatabase(name,mode,factory);
			} catch(SQLiteException se){
				WBLog.debug("SQLiteDatabase", "fail to openOrCreateDatabase:" + name);
				// Below API 11, a failed open deletes the database file and retries once, losing
				// its data; the retry happens only if the delete succeeded.
				if(deleteDatabase(name)){
					try{
						dbConn = super.openOrCreateDatabase(name,mode,factory);
					}catch (Exception e){

					}catch (Throwable e){

					}
				}
			}
		}else{
			try{
				dbConn = super.openOrCreateDatabase(name,mode,factory);
			}catch (Exception e){

			}catch (Throwable e){

			}
		}
		return dbConn;
	}
	
	@Override
	public File getFilesDir(){
		File file = super.getFilesDir();
		// The fallback path is built from the package name and is not created here.
		if (file == null){
			file = new File("/data/data/" + CommonDefine.packageName + "/files");
		}
		return file;
	}
	
	@Override
	public File getCacheDir(){
		File file = super.getCacheDir();
		if (file == null){
			file = new File("/data/data/" + CommonDefine.packageName + "/cache");
		}
		return file;
	}
	
	@Override
	public File getExternalCacheDir(){
        File file = super.getExternalCacheDir();
        if (file == null){
            // The fallback is built from the external storage root and is not created either.
            file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + CommonDefine.packageName + "/cache");
        }
		return file;
	}
}
