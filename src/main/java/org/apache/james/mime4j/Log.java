package org.apache.james.mime4j;

/**
 * The logger that LogFactory hands to the project's mime4j classes, named after the class it
 * logs for.
 */
public class Log {
    final String name;

    Log(final String name) {
        this.name = name;
    }
}
