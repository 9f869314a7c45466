/*
 * Builds the application's loggers and manages SLF4J MDC state around units of work. The first
 * getLogger call chooses a logger factory once, either a separately configured logback context or
 * the global one, and every later logger comes from that choice. Context objects, made by the
 * logContext overloads, push properties into the MDC, restore the prior map on close, and can log
 * a Timer's accumulated events. wrap carries the submitting thread's MDC into tasks that run on
 * other threads, and the timer helpers print only events whose accumulated time is above zero.
 */
package com.lanvebex.federated_search.utils;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.status.InfoStatus;
import ch.qos.logback.core.status.StatusManager;
import ch.qos.logback.core.status.WarnStatus;
import ch.qos.logback.core.util.Loader;

import com.lanvebex.federated_search.Timer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.helpers.Util;

public class Log {

    /**
     * Assigned once, under the Log.class lock in getLogger, and read without the lock afterwards;
     * null means no factory has been chosen yet.
     */
    private static ILoggerFactory defaultLoggerContext = null;

    static class Startup {
    }

    /**
     * Both are created during class initialisation, so the first of them triggers the factory
     * choice in getLogger.
     */
    public final static Logger startup = getLogger(Startup.class);
    public final static Logger logger = getLogger(Log.class);

    /**
     * Meant for try-with-resources: the constructor saves and changes the current thread's MDC and
     * close restores it, so both must run on the same thread.
     */
    public static class Context implements AutoCloseable {

        /**
         * Snapshot of the thread's MDC taken before any change; null when the thread had none.
         */
        final Map<String, String> mdc;
        final Timer timer;

        public Timer getTimer() {
            return timer;
        }

        /**
         * Non-null properties are added on top of the existing MDC, overwriting keys that match,
         * with values turned into strings by safeString so a null value becomes an empty string.
         * Null properties clear the MDC instead.
         */
        Context(Timer timer, Map<String, Object> properties) {
            this.timer = timer;
            mdc = MDC.getCopyOfContextMap();
            if (properties == null) {
                MDC.clear();
            } else {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    MDC.put(entry.getKey(), StringUtils.safeString(entry.getValue()));
                }
            }
        }

        /**
         * Timer output is written only at debug level and only for events with accumulated time
         * above zero. The finally restores the saved MDC even if logging throws, so context keys
         * do not carry over into later work on the thread.
         */
        @Override
        public void close() {
            try {
                if (timer != null && logger.isDebugEnabled()) {
                    for (final Timer.Event event : Timer.Event.values()) {
                        if (timer.getAccumulativeValueMillis(event) > 0) {
                            logger.debug(timer.toString(event));
                        }
                    }
                }
            } finally {
                if (mdc == null) {
                    MDC.clear();
                } else {
                    MDC.setContextMap(mdc);
                }
            }
        }
    }

    public static void logTimers(Timer timer, Long elapsed) {
        logTimers(logger, timer, elapsed);
    }

    public static void logTimers(final Logger loggerContext, Timer timer, Long elapsed) {
        for (Timer.Event event : Timer.Event.values()) {
            if (timer.getAccumulativeValueMillis(event) > 0) {
                loggerContext.debug(timer.toString(elapsed, event));
            }
        }
    }

    /**
     * Joins every event with accumulated time into a single debug line. For example, a timer named
     * q with one event printing as X at 12 ms gives "[TIMER][q][X][12][ms]". Nothing is logged
     * when no event has time.
     */
    public static void logTimersOnSameLine(Logger loggerContext, Timer timer, Long elapsed) {
        StringBuilder valToPrint = new StringBuilder();
        for (Timer.Event event : Timer.Event.values()) {
            if (timer.getAccumulativeValueMillis(event) > 0) {
                valToPrint.append("[" + event.toString() + "][" + timer.getAccumulativeValueMillis(event) + "][ms]");
            }
        }
        String toPrint = valToPrint.toString();
        if (!toPrint.isEmpty()) {
            loggerContext.debug(String.format("[%s][%s]", LogConstant.TIMER_LINE, timer.getName()) + toPrint);
        }
    }

    public static Context logContext(Map<String, Object> properties) {
        return new Context(null, properties);
    }

    public static Context logContext(Timer timer, Map<String, Object> properties) {
        return new Context(timer, properties);
    }

    public static Context logContext(String p1n, Object p1v) {
        return logContext((Timer) null, p1n, p1v);
    }

    /**
     * The overloads with more pairs fill a HashMap the same way, so a repeated name keeps only its
     * last value, and all of them delegate to logContext(Timer, Map).
     */
    public static Context logContext(Timer timer, String p1n, Object p1v) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(p1n, p1v);
        return logContext(timer, properties);
    }

    public static Context logContext(String p1n, Object p1v, String p2n, Object p2v) {
        return logContext((Timer) null, p1n, p1v, p2n, p2v);
    }

    public static Context logContext(Timer timer, String p1n, Object p1v, String p2n, Object p2v) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(p1n, p1v);
        properties.put(p2n, p2v);
        return logContext(timer, properties);
    }

    public static Context logContext(String p1n, Object p1v, String p2n, Object p2v, String p3n, Object p3v) {
        return logContext((Timer) null, p1n, p1v, p2n, p2v, p3n, p3v);
    }

    public static Context logContext(Timer timer, String p1n, Object p1v, String p2n, Object p2v, String p3n, Object p3v) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(p1n, p1v);
        properties.put(p2n, p2v);
        properties.put(p3n, p3v);
        return logContext(timer, properties);
    }

    public static Context logContext(String p1n, Object p1v, String p2n, Object p2v, String p3n, Object p3v, String p4n, Object p4v) {
        return logContext((Timer) null, p1n, p1v, p2n, p2v, p3n, p3v, p4n, p4v);
    }


    public static Context logContext(Timer timer, String p1n, Object p1v, String p2n, Object p2v, String p3n, Object p3v, String p4n, Object p4v) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(p1n, p1v);
        properties.put(p2n, p2v);
        properties.put(p3n, p3v);
        properties.put(p4n, p4v);
        return logContext(timer, properties);
    }

    public static Context logContext(String p1n, Object p1v, String p2n, Object p2v, String p3n, Object p3v, String p4n, Object p4v, String p5n, Object p5v) {
        return logContext((Timer) null, p1n, p1v, p2n, p2v, p3n, p3v, p4n, p4v, p5n, p5v);
    }

    public static Context logContext(Timer timer, String p1n, Object p1v, String p2n, Object p2v, String p3n, Object p3v, String p4n, Object p4v, String p5n, Object p5v) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(p1n, p1v);
        properties.put(p2n, p2v);
        properties.put(p3n, p3v);
        properties.put(p4n, p4v);
        properties.put(p5n, p5v);
        return logContext(timer, properties);
    }

    /**
     * The MDC copy is taken when wrap is called, on the submitting thread, and installed on
     * whichever thread later calls run. That thread's own MDC is saved first and restored in the
     * finally, so a pooled thread does not keep the submitter's keys.
     */
    public static Runnable wrap(final Runnable runnable) {
        return new Runnable() {            final Map<String, String> mdc = MDC.getCopyOfContextMap();            public void run() {
                final Map<String, String> current = MDC.getCopyOfContextMap();
                try {
                    if (mdc == null) {
                        MDC.clear();
                    } else {
                        MDC.setContextMap(mdc);
                    }
                    runnable.run();
                } finally {
                    if (current == null) {
                        MDC.clear();
                    } else {
                        MDC.setContextMap(current);
                    }
                }
            }
        };
    }

    /**
     * Same capture and restore as the Runnable version, with the callable's result or exception
     * passed through unchanged.
     */
    public static <T> Callable<T> wrap(final Callable<T> callable) {
        return new Callable<T>() {
            final Map<String, String> mdc = MDC.getCopyOfContextMap();            public T call() throws Exception {
                final Map<String, String> current = MDC.getCopyOfContextMap();
                try {
                    if (mdc == null) {
                        MDC.clear();
                    } else {
                        MDC.setContextMap(mdc);
                    }
                    return callable.call();
                } finally {
                    if (current == null) {
                        MDC.clear();
                    } else {
                        MDC.setContextMap(current);
                    }
                }
            }
        };
    }

    /**
     * Chooses the factory on first use with double-checked locking. When the ADL_ODT_OUT
     * environment variable is unset, init builds a dedicated context named "cv"; when it is set,
     * the global SLF4J factory is used. Loggers are named by the class's fully qualified name.
     */
    public static Logger getLogger(Class<?> cls) {
        if (defaultLoggerContext == null) {
            synchronized (Log.class) {
                if (defaultLoggerContext == null) {
                    final String adl_odt_out = System.getenv("ADL_ODT_OUT");
                    if (adl_odt_out == null) {
                        defaultLoggerContext = init("cv");
                    } else {
                        defaultLoggerContext = LoggerFactory.getILoggerFactory();
                    }
                }
            }
        }
        return defaultLoggerContext.getLogger(cls.getName());
    }

    private static final String LOGBACK_CONTEXT = "ch.qos.logback.classic.LoggerContext";

    /**
     * Looks for a configuration in this order: the system property name plus
     * ".logback.configurationFile", after ${...} expansion; if that is blank, the classpath
     * resource "logback.<name>.xml"; otherwise the value as a URL, or as a classpath resource when
     * it is not a valid URL; then, if still nothing is found, a plain file at that path. Only the
     * first match is applied and extra matches are recorded as warnings. When nothing is found or
     * configuring fails, the global factory is returned.
     */
    private static ILoggerFactory init(String name) {
        String configurationFile = null;
        Set<URL> configurations = null;
        LoggerContext loggerContext = null;
        try {
            loggerContext = new LoggerContext();
            // Sharing the global context's MDC adapter lets values set through the static MDC
            // calls appear in events logged through this separate context.
            loggerContext.setMDCAdapter(((LoggerContext)LoggerFactory.getILoggerFactory()).getMDCAdapter());
            loggerContext.setName(name);
            StatusManager sm = loggerContext.getStatusManager();
            try {
                configurationFile = StringUtils.expandSystemProperty(name + ".logback.configurationFile");
            } catch (SecurityException e) {
                Util.report("Can't read system property " + name + ".logback.configurationFile", e);
            }
            if (StringUtils.isNullOrBlank(configurationFile)) {
                configurationFile = "logback." + name + ".xml";
                configurations = Loader.getResources(configurationFile, Log.class.getClassLoader());
            } else {
                try {
                    configurations = Collections.singleton(new URL(configurationFile));
                } catch (MalformedURLException e) {
                    configurations = Loader.getResources(configurationFile, Log.class.getClassLoader());
                }
            }
            // Also reached when the property holds a path that is neither a URL nor a classpath
            // resource, so a file-system path still works.
            if (CollectionUtils.isEmpty(configurations)) {
                try {
                    final File file = new File(configurationFile);
                    if (file.exists() && file.isFile()) {
                        configurations = Collections.singleton(file.toURI().toURL());
                    }
                } catch (MalformedURLException e) {
                }
            }
            if (!CollectionUtils.isEmpty(configurations)) {
                Iterator<URL> it = configurations.iterator();
                JoranConfigurator configurator = new JoranConfigurator();
                configurator.setContext(loggerContext);
                loggerContext.reset();
                configurator.doConfigure(it.next());
                if (it.hasNext()) {
                    sm.add(new WarnStatus("Resource [" + configurationFile + "] occurs multiple times on the classpath.", configurationFile));
                }
                while (it.hasNext()) {
                    sm.add(new WarnStatus("Resource [" + configurationFile + "] occurs at [" + it.next().toString() + "]", configurationFile));
                }
                return loggerContext;
            }
            sm.add(new InfoStatus("Could NOT find resource [" + configurationFile + "]", configurationFile));
        } catch (JoranException je) {
            Util.report("Failed to auto configure default logger context", je);
        } catch (IOException ioe) {
            Util.report("Failed to get url list for resource [" + configurationFile + "]", ioe);
        }
        return LoggerFactory.getILoggerFactory();
    }


    /**
     * Loads the logback context class by name, so the check returns false rather than failing when
     * that class is absent. Otherwise it tests whether the global SLF4J factory is an instance of
     * it.
     */
    public static final boolean isLogback(final Logger logger) {
        Class<?> loggerContextClass;
        try {
            loggerContextClass = Class.forName(LOGBACK_CONTEXT);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return loggerContextClass.isInstance(LoggerFactory.getILoggerFactory());
    }
}
