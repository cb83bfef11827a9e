/*
 * Default uncaught-exception handler that turns a crash into a text report. It joins the stack
 * trace, a timestamp and device build fields. The report is written to a log file under external
 * storage when that storage is mounted, and is echoed to logcat. The whole app is then shut down
 * through FrameworksApplication.killApp.
 */
package com.melsatra.insta360.frameworks.app;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = "CrashHandler";

    @Override
    public void uncaughtException(Thread t, Throwable throwable) {
        String info;
        String head;
        // 收集错误信息，记录日志
        StringWriter sw = new StringWriter();
        // 打印栈信息到字符串流里面 -->错误的具体信息
        throwable.printStackTrace(new PrintWriter(sw));
        // err holds the full trace as printStackTrace writes it, including any "Caused by"
        // sections.
        String err = sw.toString();

        // 错误报告信息
        // 错误发生的时间
        long timestmap = System.currentTimeMillis();
        // 时间变成了字符串
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestmap));
        // 手机状态以及系统版本
        StringBuffer sb = new StringBuffer();
        // sb is never appended to, so head starts as an empty string and holds only the build
        // lines below.
        head = sb.toString();
        head += "Build.MANUFACTURER " + Build.MANUFACTURER + "\n";
        head += "Build.PRODUCT " + Build.PRODUCT + "\n";
        head += "Build.DEVICE " + Build.DEVICE + "\n";
        head += "Build.MODEL " + Build.MODEL + "\n";
        head += "Build.TYPE " + Build.TYPE + "\n";
        head += "Build.SDK_INT " + Build.VERSION.SDK_INT + "\n";
        head += "Build.RELEASE " + Build.VERSION.RELEASE;

        // Report layout is the time line, the build lines, a blank line, then the trace. The
        // thread name is added after the trace only in the file copy.
        info = time + "\n" + head + "\n\n" + err;
        String filename = saveCrashInfo2File(info + "Thread:" + t.getName());

        // filename is null when storage was not mounted or the write failed.
        Log.e(TAG, "uncaughtException: " + "filename = " + filename);
        Log.e(TAG, info);

        // Ends the process with System.exit after asking every tracked activity to finish, so the
        // previous default handler is never called.
        FrameworksApplication.getInstance().killApp();
    }

    private String saveCrashInfo2File(String info) {
        // 文件名称
        long timestmap = System.currentTimeMillis();
        // The name joins a second-resolution date with the millisecond timestamp, as
        // crash-<date>-<millis>.log. The two values come from separate clock reads.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        String filename = "crash-" + time + "-" + timestmap + ".log";
        // 判断是否挂载了SD卡
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (mounted) {
            FileOutputStream fos = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG);
                // The result of mkdirs is not checked. If the directory cannot be made, the
                // FileOutputStream constructor throws, and null is returned.
                if (!file.exists()) {
                    file.mkdirs();
                }
                File crashFile = new File(file, filename);

                // 文件输出流
                fos = new FileOutputStream(crashFile);
                fos.write(info.getBytes());

            } catch (IOException e) {
                e.printStackTrace();
                // The finally block still closes the stream before this null reaches the caller.
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return filename;
        }
        return null;
    }
}
