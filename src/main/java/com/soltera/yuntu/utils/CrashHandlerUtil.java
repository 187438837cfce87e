/*
 * Installs itself as the process-wide handler for uncaught exceptions, keeping the handler that
 * was set before. On a crash it gathers the stack trace of the throwable and each of its causes
 * into the error_log field, builds a small JSON record from the package name and that text, then
 * waits two seconds and ends the process. init must run before a crash so that the context and the
 * previous handler are set.
 */
package com.soltera.yuntu.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常捕获类 崩溃后记录崩溃日志并结束进程
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {

	/** Debug Log Tag */
	public static final String TAG = "CrashHandlerUtil";

	/** CrashHandler实例 */
	private static CrashHandlerUtil instance;

	/** 程序的Context对象 */
	private Context mContext;

	private String error_log;
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/** 保证只有一个CrashHandler实例 */
	private CrashHandlerUtil() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static synchronized CrashHandlerUtil getInstance() {
		// The method is synchronized, so concurrent first calls still create just one instance.
		if (instance == null)
			instance = new CrashHandlerUtil();
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so any non-null exception
		// always goes on to the sleep and the process kill; a null one returns here only if a
		// previous handler was saved.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 未处理时直接返回
			return;
		} else {
			try {
				Thread.sleep(2000); // 等待2秒后退出
			} catch (InterruptedException e) {
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义异常处理:收集错误信息.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		saveCatchInfo2File(ex);
		JSONObject obj = new JSONObject();
		try {
			obj.put("packageName", mContext.getPackageName());
			obj.put("errMsg", error_log);
			obj.put("code", -1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return true;
	}

	/**
	 * 将错误信息(含各级cause的堆栈)保存到error_log中
	 * 
	 * @param ex 异常对象
	 * @return 始终返回null
	 */
	private String saveCatchInfo2File(Throwable ex) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		Throwable cause = ex;
		// Walks the cause chain and prints each link's trace into the same writer, one after
		// another.
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		error_log = sw.toString();
		return null;

	}
}
