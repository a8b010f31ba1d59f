package de.eq3.cbcs.devicedescription.channelspecification.stateparameter;

/**
 * The result of a smoke detector's test, as its status value names it.
 */
public enum SmokeDetectorTestResult {
    /**
     * NONE stands for no result; the other four name a test outcome.
     */
    NONE, SMOKE_TEST_OK, SMOKE_TEST_FAILED, COMMUNICATION_TEST_SENT, COMMUNICATION_TEST_OK
}
