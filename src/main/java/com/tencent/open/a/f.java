/*
 * Process-wide logger: a lazily created singleton wraps a writer built on the shared c_3, and
 * static helpers forward each call at a fixed level of 1, 2, 4, 8 or 16. Every entry goes to e.a,
 * and it also goes to the writer when d.a.a accepts the level against c.b. The first entry after
 * creation is preceded by a level-32 header. b() closes the writer and drops the singleton, so the
 * next call builds a new one.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f {
    /**
     * Raised when a singleton is created and cleared once the header is written; while it is set,
     * each log call tries the header first.
     */
    private static boolean d_3;

    /**
     * Built once at class load from the file returned by c(), so the log location is fixed for the
     * process and shared by every writer.
     */
    protected static final b c_3;
    /**
     * 文件写入工具
     */
    protected a b_4;
    /**
     * 单例对象
     */
    public static f a_5;

    static {
        long flushIntervalMillis = c.n;
        int writerWaitXferSize = c.m;
        File file;

        file = c();
        c_3 = new b(file,
                writerWaitXferSize, c.g,
                c.h, c.c,
                c.i,
                10,
                c.e,
                flushIntervalMillis);
    }

    public static f a() {
        if (f.a_5 == null) {
            synchronized (f.class) {
                if (f.a_5 == null) {
                    f.a_5 = new f();
                    d_3 = true;
                }
            }
        }
        return f.a_5;
    }

    /**
     * 创建日志
     */
    private f() {
        this.b_4 = new a(f.c_3);
    }

    /**
     * 创建日志实体
     *
     * @param level     日志等级参数
     * @param tag       是哪一个组件或模块
     * @param message   日志的正文
     * @param throwable 异常错误
     */
    protected void a(int level, String tag, String message, Throwable throwable) {
        // The header goes out only when the utility d.b() returns non-empty text; otherwise d_3
        // stays set and the next call retries.
        if (d_3) {
            String header = com.tencent.open.utils.d.b();
            if (!TextUtils.isEmpty(header)) {
                String version = "SDK_VERSION:3.3.0.lite";

                header = header + " " + version;

                // With the writer released, the method returns here and the message is not logged
                // anywhere.
                if (this.b_4 == null) {
                    return;
                }
                e.a.b(32, Thread.currentThread(),
                        System.currentTimeMillis(), "openSDK_LOG", header, null);
                this.b_4.b(32, Thread.currentThread(),
                        System.currentTimeMillis(), "openSDK_LOG", header, null);
                f.d_3 = false;
            }
        }
        // This output happens regardless of level; the writer gets the entry only when the d.a.a
        // check passes.
        e.a.b(level, Thread.currentThread(),
                System.currentTimeMillis(), tag, message, throwable);
        if (d.a.a(c.b, level)) {
            if (this.b_4 == null) {
                return;
            }
            this.b_4.b(level, Thread.currentThread(),
                    System.currentTimeMillis(), tag, message, throwable);
        }
    }

    /**
     * 记录一条级别为 1 的日志
     */
    public static final void a(String tag, String message) {
        f.a().a(1, tag, message, null);
    }

    /**
     * 记录一条级别为 2 的日志
     */
    public static final void b(String tag, String msg) {
        f.a().a(2, tag, msg, null);
    }

    /**
     * 记录一条级别为 2 的日志，附带异常
     */
    public static final void a(String tag, String msg, Throwable tr) {
        f.a().a(2, tag, msg, tr);
    }

    /**
     * 记录一条级别为 4 的日志
     */
    public static final void c(String tag, String msg) {
        f.a().a(4, tag, msg, null);
    }

    /**
     * 记录一条级别为 8 的日志
     */
    public static final void d(String tag, String msg) {
        f.a().a(8, tag, msg, null);
    }

    /**
     * 记录一条级别为 16 的日志
     */
    public static final void e(String tag, String msg) {
        f.a().a(16, tag, msg, null);
    }

    /**
     * 记录一条级别为 16 的日志，附带异常
     */
    public static final void b(String tag, String msg, Throwable tr) {
        f.a().a(16, tag, msg, tr);
    }

    /**
     * 释放日志资源
     */
    public static void b() {
        // Holds the class lock so it cannot interleave with creation in a(); clearing a_5 makes
        // the next log call build a fresh instance over the same c_3.
        synchronized (f.class) {
            f.a().d();
            if (f.a_5 != null)
                f.a_5 = null;
        }
    }

    /**
     * 获得日志文件，外部存储可用空间足够时放在外部存储
     */
    protected static File c() {
        File file;
        String logPath = c.d;
        // External storage is used only when d.b.b() is non-null and its c() exceeds c.f; a null
        // result or any exception falls back to the utility d.c() directory.
        boolean available = false;
        try {
            d.c statFs = d.b.b();
            if (statFs != null && statFs.c() > c.f)
                available = true;
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        if (available) {
            file = new File(Environment.getExternalStorageDirectory(), logPath);
        }
        else {
            file = new File(com.tencent.open.utils.d.c(), logPath);
        }
        return file;
    }

    /**
     * 关闭writer
     */
    protected void d() {
        if (this.b_4 != null) {
            this.b_4.a();
            this.b_4.b();
            this.b_4 = null;
        }
    }
}
