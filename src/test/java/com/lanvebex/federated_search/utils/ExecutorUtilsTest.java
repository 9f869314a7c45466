/*
 * Checks three helpers. currentThreadExecutor runs submitted work on the caller's thread, and
 * nonNullExecutorService falls back to that executor when given null. invokeAll runs a list of
 * FutureTasks on an executor and returns the same list; a task still unfinished at the timeout is
 * cancelled.
 */
package com.lanvebex.federated_search.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The current-thread executor and invokeAll with a timeout. The current-thread executor
 * is shared, so it is never shut down here.
 */
class ExecutorUtilsTest {

	@Test
	void currentThreadExecutorRunsOnTheCallersThread() throws Exception {
		ExecutorService executor = ExecutorUtils.currentThreadExecutor();
		Thread caller = Thread.currentThread();
		// The task returns the thread it ran on, which is the test thread itself.
		assertSame(caller, executor.submit(Thread::currentThread).get());
		assertSame(executor, ExecutorUtils.nonNullExecutorService(null));
		ExecutorService pool = Executors.newSingleThreadExecutor();
		assertSame(pool, ExecutorUtils.nonNullExecutorService(pool));
		pool.shutdown();
		// Shutting down the pool leaves the shared executor running.
		assertFalse(executor.isShutdown());
	}

	@Test
	void invokeAllRunsEveryFuture() throws Exception {
		List<FutureTask<String>> tasks = Arrays.asList(new FutureTask<>(() -> "a"), new FutureTask<>(() -> "b"));
		// The returned list is the object passed in, and both tasks are done because the executor
		// ran them inline.
		assertSame(tasks, ExecutorUtils.invokeAll(ExecutorUtils.currentThreadExecutor(), tasks, 1, TimeUnit.SECONDS));
		assertEquals("a", tasks.get(0).get());
		assertEquals("b", tasks.get(1).get());
		// A null task list throws NullPointerException.
		assertThrows(NullPointerException.class, () -> ExecutorUtils.invokeAll(ExecutorUtils.currentThreadExecutor(), null, 1, TimeUnit.SECONDS));
	}

	@Test
	void invokeAllCancelsWhatIsNotDoneAtTheTimeout() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			// The slow task sleeps 10 seconds, far past the 200 ms timeout, so it is cancelled
			// while the fast one completes.
			List<FutureTask<String>> tasks = Arrays.asList(new FutureTask<>(() -> "fast"), new FutureTask<>(() -> {
				Thread.sleep(10_000);
				return "slow";
			}));
			ExecutorUtils.invokeAll(pool, tasks, 200, TimeUnit.MILLISECONDS);
			assertEquals("fast", tasks.get(0).get());
			assertTrue(tasks.get(1).isCancelled());
		} finally {
			// shutdownNow interrupts the sleeping task so the pool thread does not linger.
			pool.shutdownNow();
		}
	}
}
