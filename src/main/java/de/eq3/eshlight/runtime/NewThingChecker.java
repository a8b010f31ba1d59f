package de.eq3.eshlight.runtime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs after a scan: lights appear only once a new bridge is online, so it waits until the number
 * of things stays the same for a while, then ends the scanning state of the runtime.
 */
public class NewThingChecker implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(NewThingChecker.class);

	private static final long CHECK_INTERVAL_MILLIS = 500;
	private static final int STABLE_CHECKS = 4;
	private static final int MAX_CHECKS = 60;

	private final ESHLightRuntime runtime;

	public NewThingChecker(ESHLightRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public void run() {
		int count = runtime.getThings().size();
		int stable = 0;
		try {
			// Ends after 4 unchanged counts in a row, at least 2 s, or after 60 checks, about 30
			// s, whichever comes first.
			for (int i = 0; i < MAX_CHECKS && stable < STABLE_CHECKS; i++) {
				Thread.sleep(CHECK_INTERVAL_MILLIS);
				int now = runtime.getThings().size();
				// Any change of the count starts the stable run again.
				stable = now == count ? stable + 1 : 0;
				count = now;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		logger.debug("scan settled with {} things", count);
		// Runs after an interrupt too, so the scanning state always ends.
		runtime.setScanning(false);
	}
}
