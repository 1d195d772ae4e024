/*
 * Singleton that appends timestamped lines to a log file on external storage and starts a new file
 * once the current one reaches the size limit. appendLog holds the instance lock, asks
 * obtainLogFile for the current file and writes one line. obtainLogFile keeps the chosen path in
 * logPath so later calls reuse it.
 */
package com.dratevik.wildbirds.utils;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {

	private static FileLog instance = null;
	private DateFormat dateFormat = null;
	private String logPath = null;
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes.
	 */
	private static final long MAX_LOG_SIZE = 1024*1024*10;
	
	private FileLog() {
		super();
		dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	}
	
	public static synchronized FileLog getInstance() {
		if (instance == null) {
			instance = new FileLog();
		}
		
		return instance;
	}
	
	private File obtainLogFile(){
		File result = null;
		
		if (!TextUtils.isEmpty(logPath)) {
			result = new File(logPath);
			// The cached path is kept only while its file still exists and is under the limit;
			// otherwise a new file is named.
			if (result.exists() && result.length() < MAX_LOG_SIZE) {
				return result;
			}
		}
		
		Date date = new Date();
		String time = dateFormat.format(date);
		// The name is the text after the last dot of the process name plus the time, so process
		// "a.b.c" gives c_<time>.log.
		logPath = Environment.getExternalStorageDirectory().getPath() + "/wildbirds/log/" + Utils.getProcessName().substring(Utils.getProcessName().lastIndexOf(".") + 1) + "_" + time + ".log";
		result = new File(logPath);
		if (!result.getParentFile().exists()) {
			result.getParentFile().mkdirs();
		}
		
		try {
			if (!result.exists()) {
				result.createNewFile();
			}
		} catch (Throwable t) {
			
		}
		
		return result;
	}
	
	public synchronized void appendLog(String tag, String value, boolean append) {
		BufferedWriter bw = null;
		try{
			File file = obtainLogFile();
			// With append false the file is truncated, so it then holds only this line; every
			// error here is ignored.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append)));
			bw.write(new StringBuffer()
			.append(dateFormat.format(new Date()))
			.append("(" + Utils.getProcessName() + "-" + Process.myPid() + "-" + Thread.currentThread().getId() + ")")
			.append("    ")
			.append(tag)
			.append("    ")
			.append(value)
			.append("\n")
			.toString());
		} catch (Throwable t) {
			
		} finally{
			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (Throwable t2) {
				
				}
			}
		}
	}
}
