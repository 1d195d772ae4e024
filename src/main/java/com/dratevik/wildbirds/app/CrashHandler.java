/*
 * A handler for uncaught exceptions that writes two log files under the app directory on external
 * storage. One holds a crash report with device info, app version and the full cause chain; the
 * other is a stack dump of every live thread. It then passes the exception to the handler that was
 * the default when it was constructed. File names only go down to the hour, and writes append, so
 * crashes within one hour collect in the same files. Write errors are swallowed, so a failed write
 * still lets the delegation happen.
 */
package com.dratevik.wildbirds.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 *  自定义未捕获异常的处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Files are named to the hour, for example crash_<year>_<month>_<day>_<hour>.log.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH");

    public CrashHandler(Context context) {
        this.context = context;
        // Captures whichever handler is the default at construction time, so an instance must be
        // built before it is installed as the default.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread aThread, Throwable aThrowable) {
        // Both files are written before delegating, because the platform default handler normally
        // ends the process.
        saveCrashReport(aThrowable);
        saveThreadDump();
        defaultHandler.uncaughtException(aThread, aThrowable);
        return;
    }

    //保存当前线程堆栈信息
    private void saveThreadDump() {
        String fileName = "stack_trace_element_" + dateFormat.format(new Date()) + ".log";
        StringBuilder strBuild = new StringBuilder();
        Map<Thread, StackTraceElement[]> stackMap = Thread.getAllStackTraces();
        // `getAllStackTraces` covers every live thread, not only the crashing one.
        if (stackMap != null && stackMap.size() > 0 && stackMap.values() != null) {

            for (Map.Entry<Thread, StackTraceElement[]> entry : stackMap.entrySet()) {
                StringBuilder stackStr = new StringBuilder();
                if (entry.getValue() != null) {
                    for (StackTraceElement stack : entry.getValue()) {
                        //堆栈信息格式
                        stackStr.append(stack.toString() + "\n");
                    }
                }
                // Each thread block starts with a separator line, then its name, then one frame
                // per line.
                strBuild.append("===========================\n");
                strBuild.append("Thread:" + entry.getKey().getName() + "\n" + stackStr.toString());

            }
        }
        writeLogFile(fileName, strBuild.toString(), true);
    }


    @SuppressLint("SimpleDateFormat")
    private void saveCrashReport(Throwable e) {
        StringBuffer strBuffer = new StringBuffer();
        String fileName = "crash_" + dateFormat.format(new Date()) + ".log";

        String deviceInfoFormat = "deviceInfo:bulid=%s;mode=%s;release=%s";
        String build = Build.BRAND;
        String mode = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String deviceInfo = String.format(deviceInfoFormat, build, mode, release);

        strBuffer.append("================================================\n");
        // A per-second timestamp marks each record, since one file can hold several crashes from
        // the same hour.
        strBuffer.append(new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(new Date()) + "\n");
        strBuffer.append(deviceInfo + "\n");

        try {
            PackageManager pm = context.getPackageManager();
            // If the package lookup fails, the appInfo line is left out and the report continues.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String appInfoFormat = "appInfo:versionName=%s";
                strBuffer.append(String.format(appInfoFormat, pi.versionName) + "\n");
            }
        } catch (Exception e2) {

        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // After the main trace, each cause in the chain is printed again as its own trace.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        strBuffer.append(result).append("\r\n");
        writeLogFile(fileName, strBuffer.toString(), true);
    }

    private void writeLogFile(String fileName, String content, boolean append) {
        // The path is `<external storage>/wildbirds/log/<fileName>`, built from
        // `CommonDefine.appDirName`.
        File logFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + CommonDefine.appDirName + "/log", fileName);
        //目录不存在创建目录
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }
        //文件不存在创建文件
        if (!logFile.exists()) {
            try {
                // A failure to create the file is ignored; the write below then fails silently as
                // well.
                logFile.createNewFile();
            } catch (IOException e) {
            }
        }
        BufferedWriter buffWriter = null;
        try {
            buffWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(logFile, append)));
            buffWriter.write(content);
            buffWriter.flush();
        } catch (Exception e) {

        } finally {
            // Closes the writer even when the write threw.
            if (null != buffWriter) {
                try {
                    buffWriter.close();
                } catch (IOException e) {

                }
            }
        }
    }

}
