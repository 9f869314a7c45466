/*
 * Checks Timer's per-event accumulation. Intervals started and stopped for one event add up. stop
 * reports nanoseconds while the getters report milliseconds, and reset and restart clear the
 * total.
 */
package com.lanvebex.federated_search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The per-event stopwatch.
 */
class TimerTest {

	@Test
	void accumulatesResetsAndRestarts() throws Exception {
		Timer timer = new Timer("t");
		try (Timer.Context context = timer.start(Timer.Event.MERGE)) {
			Thread.sleep(5);
			assertTrue(context.getElapsedTimeMillis() >= 5);
			// While the context is open the total is still 0; the interval is added once the
			// context closes.
			assertEquals(0, context.getAccumulativeValueMillis());
		}
		long first = timer.getAccumulativeValueMillis(Timer.Event.MERGE);
		assertTrue(first >= 5);
		timer.start(Timer.Event.MERGE);
		Thread.sleep(5);
		long interval = timer.stop(Timer.Event.MERGE);
		assertTrue(timer.getAccumulativeValueMillis(Timer.Event.MERGE) >= first + 5);
		// a second stop returns the total, in nanoseconds
		long total = timer.stop(Timer.Event.MERGE);
		assertTrue(total > interval);
		// The millisecond total is the nanosecond total divided by 1_000_000 and truncated, and an
		// event never started reports 0.
		assertEquals(total / 1_000_000, timer.getAccumulativeValueMillis(Timer.Event.MERGE));
		assertEquals(0, timer.getAccumulativeValueMillis(Timer.Event.LOGIN));

		timer.reset(Timer.Event.MERGE);
		// After reset the total is 0 and the start is -1, whereas restart clears the total but
		// leaves a running start.
		assertEquals(0, timer.stop(Timer.Event.MERGE));
		assertEquals(-1, timer.getStart(Timer.Event.MERGE));
		timer.start(Timer.Event.MERGE);
		Thread.sleep(3);
		timer.stop(Timer.Event.MERGE);
		timer.restart(Timer.Event.MERGE);
		assertEquals(0, timer.getAccumulativeValueMillis(Timer.Event.MERGE));
		assertTrue(timer.getStart(Timer.Event.MERGE) > 0);
		assertEquals("##### [TIMER][t][MERGE][0][ms] #####", timer.toString(Timer.Event.MERGE));
	}
}
