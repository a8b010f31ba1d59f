/*
 * Sets up logging from service properties before the server starts. A custom logging factory is
 * installed first. Then a Log4j 1 and a Log4j 2 configuration file are each applied if their
 * property is present, so both may apply, with the Log4j 2 step running last.
 */
package de.eq3.cbcs.server.core;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.core.ServiceProperties;

/**
 * Superclass of the server's main entry runner. Takes care of some general
 * things
 */
public abstract class AbstractServer
{

    public void initialize() throws ClassNotFoundException {
        if (ServiceProperties.has("Log.Factory", 0))
            EQ3LoggerFactory.setLoggingFactory(ServiceProperties.get("Log.Factory"));

        /* Support log4j */
        if (ServiceProperties.has("Log.Log4j.Configfile", 0)) {
            System.out.println("### Using Log4j");
            // log4j.configuration is the system property Log4j 1 reads for its configuration file;
            // Log4j 2 reads log4j.configurationFile, set below.
            System.setProperty("log4j.configuration", ServiceProperties.get("Log.Log4j.Configfile"));
            de.eq3.cbcs.util.EQ3LoggerFactory.reconfigureLogger(ServiceProperties.get("Log.Log4j.Configfile"));
        }

        /* Support log4j 2 */
        if (ServiceProperties.has("Log.Log4j2.Configfile", 0)) {
            System.out.println("### Using Log4j 2");
            System.setProperty("log4j.configurationFile", ServiceProperties.get("Log.Log4j2.Configfile"));
            de.eq3.cbcs.util.EQ3LoggerFactory.reconfigureLogger(ServiceProperties.get("Log.Log4j2.Configfile"));
        }

    }
}
