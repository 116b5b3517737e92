/*
 * Process-wide uncaught exception handler. It reports a crash and asks the application to restart,
 * or ends the process when a restart is already under way.
 */
package app.settings;

import android.content.Context;
import android.os.SystemClock;

import app.api.LogUtil;
import app.startup.AppStarter;

/**
 * 自定义UncaughtExceptionHandler
 * 当程序运行出现了{@link java.lang.Error}或者{@link java.lang.Exception}
 * 时,系统会自动处理并强制关闭应用程序.
 * 通过实现本类来处理应用程序出错误时的错误日志处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static CrashHandler instance;

	public  boolean restarting = false;

	/**
	 * 获取CrashHandler实例
	 *
	 * @return
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/***
	 * 出现了程序错误（请防止别的错误处理程序冲突）
	 *
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// 出现应用程序错误了,或需要退出！
		if (this.restarting){
			// Reached when restarting is true, so a crash during a restart ends the process
			// instead of triggering another restart.
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			// 上报错误
			LogUtil.logThrowableAsync(0, ex);
			// 等待上报完成
			SystemClock.sleep(3000);
			// 交给后台重启应用程序
			AppStarter.application.restart(false);
		}
	}

	/**
	 * 安装为默认的异常处理程序
	 *
	 * @param ctx
	 */
	public void install(Context ctx) {

		// 设为系统默认的异常处理程序
		Thread.getDefaultUncaughtExceptionHandler();
		// The previous default handler is read but not kept, and restarting is cleared so the next
		// crash is reported and restarted.
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.restarting = false;

	}

}
