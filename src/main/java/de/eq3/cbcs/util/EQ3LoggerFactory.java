package de.eq3.cbcs.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Hands out IEQ3Logger instances. Each logger asks the current slf4j ILoggerFactory on every call,
 * so setLoggingFactory also redirects loggers that were created before it.
 */
public class EQ3LoggerFactory {

    /**
     * Being volatile, a factory set on one thread is seen by loggers on every thread.
     */
    private static volatile ILoggerFactory loggingFactory = LoggerFactory.getILoggerFactory();

    public static IEQ3Logger getLogger(Class<?> clazz) {
        final String name = clazz.getName();
        // Each call looks the slf4j logger up by name, so no logger is cached.
        return (IEQ3Logger) Proxy.newProxyInstance(IEQ3Logger.class.getClassLoader(), new Class<?>[] { IEQ3Logger.class },
                (proxy, method, args) -> {
                    try {
                        return method.invoke(loggingFactory.getLogger(name), args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the logger's own exception instead of the reflective wrapper.
                        throw e.getCause();
                    }
                });
    }

    /**
     * Selects the slf4j ILoggerFactory implementation by its class name.
     */
    public static void setLoggingFactory(String factoryClassName) throws ClassNotFoundException {
        Class<?> factoryClass = Class.forName(factoryClassName);
        try {
            // A class without an accessible no-argument constructor, or one that is no
            // ILoggerFactory, is also reported as ClassNotFoundException.
            loggingFactory = (ILoggerFactory) factoryClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ClassNotFoundException("No usable logging factory: " + factoryClassName, e);
        }
    }

    /**
     * Replaces the Log4j configuration by the given file, XML or properties.
     */
    public static void reconfigureLogger(String configFile) {
        // The old configuration is cleared first, so its appenders do not stay.
        LogManager.resetConfiguration();
        // Only a lower-case ".xml" suffix selects the DOM configurator.
        if (configFile.endsWith(".xml")) {
            DOMConfigurator.configure(configFile);
        } else {
            PropertyConfigurator.configure(configFile);
        }
    }
}
