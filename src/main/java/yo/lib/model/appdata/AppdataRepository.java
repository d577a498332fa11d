package yo.lib.model.appdata;

import app.data.local.db.di.Locator;

import rs.lib.mp.Console;
import rs.lib.mp.task.ItemTask;
import rs.lib.mp.time.Time;

public final class AppdataRepository {
	public static final Companion Companion = new Companion();

	/**
	 * 604800000 ms is 7 days (7 × 24 × 3600 × 1000), so a marked file expires a week after its
	 * last use.
	 */
	public static long LANDSCAPE_EXPIRATION_AGE_MS = 604800000L;
	public static long TEXTURE_EXPIRATION_AGE_MS = 604800000L;

	private static final class InsertTask extends ItemTask {
		private final String filePath;
		private final String expirationGmt;

		public InsertTask(String filePath, String expirationGmt) {
			super();
			this.filePath = filePath;
			this.expirationGmt = expirationGmt;
		}

		@Override
		public void doRun() {
			Locator.INSTANCE.getComponent().getAppdata().setFileExpiration(this.filePath, this.expirationGmt);
		}
	}

	public static final class Companion {
		private Companion() {
		}
	}

	/**
	 * Registers a new file and sets expiration of this file to the future by using specified age in millis.
	 *
	 * @param filePath file absolute path
	 * @param ageMs    file age in millis
	 */
	public final void markFileUsage(String filePath, long ageMs) {
		// Expiry is counted from the current time, so each call pushes it forward. For example,
		// with an age of 604800000 ms it lands one week after this call.
		long now = Time.now();
		setFileExpirationGmt(filePath, now + ageMs);
	}

	public final void setFileExpirationGmt(String filePath, long gmt) {
		Console.log("AppdataRepository.setFileExpirationGmt(), filePath=" + filePath + ", gmt=" + Time.toGmtString(gmt));
		String gmtString = Time.toGmtString(gmt);
		// If the time cannot be formatted, this fails before any task is started, so nothing is
		// written.
		if (gmtString == null) {
			throw new IllegalStateException("gmtString is null");
		}
		// The store write runs in a task, so the expiration may not be stored yet when this method
		// returns.
		new InsertTask(filePath, gmtString).start();
	}
}
