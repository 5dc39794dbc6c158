/*
 * Calls MainActivity's default uncaught-exception handler directly and checks its two outcomes.
 * For an OutOfMemoryError it schedules an alarm that restarts MainActivity and does not call the
 * previous handler. For any other throwable it passes the same object to the handler installed
 * before launch. A temporary security manager turns the final process exit into a
 * SecurityException that crash catches, and the second test checks that two launches leave one
 * handler in the chain.
 */
package com.obvavia.renegaderaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

/**
 * Job 11: MainActivity's uncaught-exception handler restarts MainActivity for an out-of-memory
 * message and passes other exceptions on; either way it then ends the process, which is stopped
 * here (a security manager, which Java 17 still allows).
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("removal")
public class CrashHandlerTest {

	/**
	 * A one-slot array lets the anonymous handlers record what they receive; it stays null until
	 * the previous handler is reached.
	 */
	private final Throwable[] mPassedOn = new Throwable[1];

	private void crash(Throwable ex) {
		// checkPermission is overridden to allow everything, so only exit is blocked and resetting
		// the manager to null stays permitted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// The installed handler runs on the test thread, so its work is done before crash
			// returns.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
		} catch (SecurityException e) {
			// where the process ends
		} finally {
			// Removed in finally so later code can exit normally, even if the handler throws
			// something other than the exit exception.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void restartsForOutOfMemoryAndPassesOthersOn() {
		// Installed before launch, so MainActivity's handler finds it as the one to pass other
		// exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				mPassedOn[0] = ex;
			}
		});
		MainActivity activity = Host.launch().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

		crash(new OutOfMemoryError("bitmap size exceeds VM budget"));
		assertNull(mPassedOn[0]);
		// The alarm's PendingIntent must target MainActivity by class name.
		assertEquals(MainActivity.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent()
				.getComponent().getClassName());

		RuntimeException other = new RuntimeException("boom");
		crash(other);
		assertSame(other, mPassedOn[0]);
		// The read above already took the first alarm from the shadow's list, so null here means
		// the plain exception scheduled none.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void aNewMainActivityReplacesTheHandlerOfTheOldOne() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				mPassedOn[0] = ex;
			}
		});
		// Each launch installs a handler. If the second wrapped the first, the exception would
		// pass through twice and be logged twice.
		Host.launch();
		Host.launch();
		RuntimeException other = new RuntimeException("boom");
		crash(other);
		assertSame(other, mPassedOn[0]);
		// one handler saw it, not one for each MainActivity
		assertEquals(1, ShadowLog.getLogsForTag("New Exception").size());
	}
}
