package org.apache.james.mime4j;

/**
 * Hands out the loggers of the project's mime4j classes.
 */
public class LogFactory {
    public static Log getLog(final Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
