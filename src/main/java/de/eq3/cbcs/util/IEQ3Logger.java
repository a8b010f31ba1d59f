package de.eq3.cbcs.util;

import org.slf4j.Logger;

/**
 * The logger of the cbcs packages: slf4j's Logger with {} placeholders. Instances come from
 * EQ3LoggerFactory.
 */
public interface IEQ3Logger extends Logger {
}
