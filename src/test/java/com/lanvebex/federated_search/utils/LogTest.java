/*
 * Checks that Log.getLogger hands out loggers from a logger context named cv whose configuration
 * attaches a list appender named LIST; each test clears that appender and reads it. Log.logContext
 * puts key-value pairs into the MDC and brings back the earlier MDC on close. Log.wrap copies the
 * caller's MDC at wrap time into whichever thread later runs the task. logTimersOnSameLine and
 * logTimers log a Timer's recorded events. The MDC is per thread, so it is cleared before and
 * after each test to keep entries from carrying over.
 */
package com.lanvebex.federated_search.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.lanvebex.federated_search.Timer;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * Loggers of the "cv" context, configured by the file that the system property
 * cv.logback.configurationFile names, and the MDC helpers.
 */
class LogTest {

	/**
	 * Static, so every test looks up the LIST appender on the same logger.
	 */
	static final Logger logger = Log.getLogger(LogTest.class);
	ListAppender<ILoggingEvent> events;

	@SuppressWarnings("unchecked")
	@BeforeEach
	void listen() {
		// The cast holds only if the configuration attaches a ListAppender named LIST to this
		// logger.
		events = (ListAppender<ILoggingEvent>) ((ch.qos.logback.classic.Logger) logger).getAppender("LIST");
		events.list.clear();
		MDC.clear();
	}

	@AfterEach
	void clearMdc() {
		MDC.clear();
	}

	@Test
	void loggerWritesThroughTheNamedConfiguration() {
		assertEquals("cv", ((ch.qos.logback.classic.Logger) logger).getLoggerContext().getName());
		// A null value is stored as an empty string and the number 42 as its text.
		try (Log.Context context = Log.logContext("request", 42, "user", null)) {
			logger.debug("hello {}", "you");
			// the event reads the MDC when first asked
			assertEquals(Map.of("request", "42", "user", ""), events.list.get(0).getMDCPropertyMap());
		}
		// Exactly one event, so the configuration lets debug through for this logger.
		assertEquals(1, events.list.size());
		assertEquals("hello you", events.list.get(0).getFormattedMessage());
	}

	@Test
	void logContextRestoresTheEarlierMdc() {
		try (Log.Context context = Log.logContext("a", "1")) {
			assertEquals("1", MDC.get("a"));
		}
		// Closing removes a key that was not set before the context opened.
		assertNull(MDC.get("a"));
		MDC.put("a", "outer");
		try (Log.Context context = Log.logContext("a", "inner", "b", "2")) {
			assertEquals("inner", MDC.get("a"));
			// A null map empties the MDC inside the inner block, and closing it brings back
			// a=inner and b=2.
			try (Log.Context cleared = Log.logContext((Map<String, Object>) null)) {
				assertNull(MDC.get("a"));
			}
			assertEquals("2", MDC.get("b"));
		}
		// After the outer close only the earlier a=outer is left, and b is gone.
		assertEquals(Map.of("a", "outer"), MDC.getCopyOfContextMap());
	}

	@Test
	void wrapCarriesTheCallersMdcToAnotherThread() throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			// Gives the pool thread its own MDC entry, to show that a wrapped task does not see it
			// and that it is back afterwards.
			pool.submit(() -> MDC.put("own", "pool")).get();
			MDC.put("caller", "c");
			AtomicReference<Map<String, String>> seen = new AtomicReference<>();
			// Both wraps capture the MDC now, before it is cleared below.
			Runnable runnable = Log.wrap(() -> seen.set(MDC.getCopyOfContextMap()));
			Callable<String> callable = Log.wrap(() -> MDC.get("caller") + MDC.get("own"));
			MDC.clear();
			pool.submit(runnable).get();
			// own reads null because the wrapped task sees only the caller's MDC, and string
			// concatenation then gives cnull.
			assertEquals("cnull", pool.submit(callable).get());
			assertEquals(Map.of("caller", "c"), seen.get());
			assertEquals(Map.of("own", "pool"), pool.submit(() -> MDC.getCopyOfContextMap()).get());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void logTimersOnSameLine() throws Exception {
		Timer timer = new Timer("t1");
		// With no timed events nothing is logged.
		Log.logTimersOnSameLine(logger, timer, null);
		assertTrue(events.list.isEmpty());
		try (Timer.Context context = timer.start(Timer.Event.PARSE_QUERY)) {
			Thread.sleep(3);
		}
		try (Timer.Context context = timer.start(Timer.Event.MERGE)) {
			Thread.sleep(3);
		}
		// The 7L argument does not appear in the same-line form; each event becomes a name, a
		// duration and an ms bracket on one line.
		Log.logTimersOnSameLine(logger, timer, 7L);
		assertEquals(1, events.list.size());
		String line = events.list.get(0).getFormattedMessage();
		assertTrue(line.matches("\\[TIMER\\]\\[t1\\]\\[PARSE_QUERY\\]\\[\\d+\\]\\[ms\\]\\[MERGE\\]\\[\\d+\\]\\[ms\\]"), line);
		// logTimers adds two events, the first prefixed with [7] and #####.
		Log.logTimers(logger, timer, 7L);
		assertEquals(3, events.list.size());
		assertTrue(events.list.get(1).getFormattedMessage().startsWith("[7] ##### [TIMER][t1][PARSE_QUERY]["));
	}
}
