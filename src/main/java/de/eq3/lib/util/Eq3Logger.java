package de.eq3.lib.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the de.eq3.ccu and de.eq3.lib packages, with slf4j's {} placeholders; a Throwable as
 * last argument is logged with its stack trace.
 */
public class Eq3Logger {

    private final Logger logger;

    /**
     * There is one slf4j logger per class, named after that class.
     */
    public Eq3Logger(Class<?> clazz) {
        logger = LoggerFactory.getLogger(clazz);
    }

    /**
     * Arguments pass to slf4j unchanged, so slf4j's own placeholder and trailing-Throwable rules
     * apply.
     */
    public void debug(String message, Object... arguments) {
        logger.debug(message, arguments);
    }

    public void info(String message, Object... arguments) {
        logger.info(message, arguments);
    }

    public void error(String message, Object... arguments) {
        logger.error(message, arguments);
    }
}
