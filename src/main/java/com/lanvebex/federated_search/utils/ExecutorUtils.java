/*
 * Supplies an ExecutorService that runs each task synchronously on the calling thread, and a timed
 * invokeAll over prebuilt RunnableFutures. The shared direct executor is handed out directly or by
 * nonNullExecutorService when it receives null. invokeAll works with it or any other Executor: it
 * starts every future, then waits on each one within a single overall deadline.
 */
package com.lanvebex.federated_search.utils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExecutorUtils {

    public static ExecutorService currentThreadExecutor() {
        return currentThreadExecutorService;
    }

    public static ExecutorService nonNullExecutorService(ExecutorService executor) {
        return executor == null ? currentThreadExecutorService : executor;
    }

    /**
     * Runs each task inside execute on the caller's thread. The lock guards the running count and
     * the shutdown flag, so awaitTermination can wait until tasks already inside execute have
     * returned. There is one shared instance, so shutting it down makes every later execute on it
     * throw RejectedExecutionException.
     */
    private static final class DirectExecutorService extends AbstractExecutorService {

        private final Object lock = new Object();
        private int runningTasks = 0;
        private boolean shutdown = false;

        @Override
        public void execute(final Runnable command) {
            synchronized (lock) {
                if (shutdown) throw new RejectedExecutionException("Executor already shutdown");
                runningTasks++;
            }
            try {
                command.run();
            } finally {
                // Decrementing in finally keeps the count right even when the task throws, and the
                // notify wakes awaitTermination once the last concurrent task ends.
                synchronized (lock) {
                    if (--runningTasks == 0) {
                        lock.notifyAll();
                    }
                }
            }
        }

        @Override
        public boolean isShutdown() {
            synchronized (lock) {
                return shutdown;
            }
        }

        @Override
        public void shutdown() {
            synchronized (lock) {
                shutdown = true;
                if (runningTasks == 0) {
                    lock.notifyAll();
                }
            }
        }

        /**
         * Tasks never queue here, so there is nothing to hand back, and running tasks are not
         * interrupted.
         */
        @Override
        public List<Runnable> shutdownNow() {
            shutdown();
            return Collections.emptyList();
        }

        @Override
        public boolean isTerminated() {
            synchronized (lock) {
                return shutdown && runningTasks == 0;
            }
        }

        /**
         * nanos is reduced by the time actually spent waiting, so an early wakeup waits again for
         * only the remaining budget. A timeout of zero or less returns false at once unless the
         * executor is already terminated.
         */
        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            long nanos = unit.toNanos(timeout);
            synchronized (lock) {
                while (true) {
                    if (shutdown && runningTasks == 0) {
                        return true;
                    } else if (nanos <= 0) {
                        return false;
                    } else {
                        long start = System.nanoTime();
                        TimeUnit.NANOSECONDS.timedWait(lock, nanos);
                        nanos -= System.nanoTime() - start;
                    }
                }
            }
        }

    }

    private static volatile ExecutorService currentThreadExecutorService = new DirectExecutorService();

    /**
     * Executes every future, then waits for those not yet done, all within one deadline fixed at
     * entry. Task failures and cancellations are swallowed, so callers read outcomes from the
     * futures. An early return, when the deadline passes or get times out, and an
     * InterruptedException both leave done false, so the finally cancels all futures with
     * interruption; finished ones are unaffected. With the direct executor and a 100 ms timeout, a
     * first task running 150 ms makes nanos negative after its execute, so the remaining tasks are
     * cancelled before they run.
     */
    public static final <T, LIST extends List<? extends RunnableFuture<T>>> LIST invokeAll
            (final Executor executor, final LIST futures,
             final long timeout, final TimeUnit unit) throws InterruptedException {
        if (futures == null) throw new NullPointerException();
        boolean done = false;
        long nanos = unit.toNanos(timeout);
        try {
            long deadline = System.nanoTime() + nanos;
            int taskCount = futures.size();
            for (int i = 0; i < taskCount; i++) {
                executor.execute(futures.get(i));
                nanos = deadline - System.nanoTime();
                // Checking after each execute matters for synchronous executors, where execute
                // itself uses up the budget.
                if (nanos <= 0L) return futures;
            }
            for (int i = 0; i < taskCount; i++) {
                RunnableFuture<T> f = futures.get(i);
                if (!f.isDone()) {
                    if (nanos <= 0L) return futures;
                    try {
                        f.get(nanos, TimeUnit.NANOSECONDS);
                    } catch (CancellationException ignore) {
                    } catch (ExecutionException ignore) {
                    } catch (TimeoutException toe) {
                        return futures;
                    }
                    nanos = deadline - System.nanoTime();
                }
            }
            done = true;
            return futures;
        } finally {
            if (!done) {
                int taskCount = futures.size();
                for (int j = 0; j < taskCount; j++) {
                    futures.get(j).cancel(true);
                }
            }
        }
    }

}
