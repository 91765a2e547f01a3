package com.welvonia.init;

import com.welvonia.util.DaemonThreadFactory;
import com.welvonia.util.StartupReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.Logger;

/**
 * Manages a shared {@link ExecutorService} for parallel mod initialisation work
 * that runs from {@code preInit} until {@code postInit}.
 *
 * <p>Usage:
 * <pre>
 *   ParallelInitManager manager = new ParallelInitManager(logger);
 *   manager.submit("ClassPreloader", () -> ClassPreloader.preload(logger));
 *   manager.awaitAll();   // blocks until all submitted tasks finish
 * </pre>
 */
public class ParallelInitManager {

    private final Logger logger;
    private final ExecutorService pool;
    /**
     * Plain ArrayList, so submit and awaitAll must be called from one thread; here that is the
     * main thread during preInit.
     */
    private final List<Future<?>> pending = new ArrayList<>();
    private final long startNano;

    public ParallelInitManager(Logger logger) {
        this.logger = logger;
        // One worker less than the logical CPU count (minimum 1) so the main thread keeps a free core
        int cpus = Runtime.getRuntime().availableProcessors();
        // For example, 8 logical CPUs give 7 workers, and 1 or 2 CPUs give 1.
        int workerCount = Math.max(1, cpus - 1);
        // Core size equals max size and the queue is unbounded, so the pool never grows past
        // workerCount and extra tasks wait in the queue. The zero keep-alive has no effect on core
        // threads.
        this.pool = new ThreadPoolExecutor(
                workerCount,
                workerCount,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new DaemonThreadFactory("BL-ParallelInit")
        );
        // Timing starts at construction, so awaitAll's wall-clock also covers the LaunchCache
        // restore the main thread does before awaitAll.
        this.startNano = System.nanoTime();
        logger.info("[ParallelInit] Pool started \u00e2\u20ac\u201d {} workers, {} logical CPUs detected", workerCount, cpus);
    }

    /** Returns the underlying executor so other components (e.g. LaunchCache) can submit work. */
    public ExecutorService getPool() {
        return pool;
    }

    /**
     * Submits a {@link Runnable} task to the pool.
     * The task is wrapped in timing instrumentation automatically.
     *
     * @param taskName  label used in log messages
     * @param task      the work to execute on a background thread
     */
    public void submit(String taskName, Runnable task) {
        Future<?> future = pool.submit(() -> {
            long t0 = System.nanoTime();
            try {
                logger.debug("[ParallelInit] Starting task: {}", taskName);
                task.run();
            } catch (Exception e) {
                logger.error("[ParallelInit] Task '{}' threw an exception (non-fatal): {}", taskName, e.getMessage(), e);
                // Rethrown so the Future completes exceptionally and awaitAll counts it as a
                // failure. Only unchecked exceptions can reach here, which lets the rethrow
                // compile inside a Runnable.
                throw e;
            } finally {
                long elapsedMs = (System.nanoTime() - t0) / 1_000_000L;
                logger.debug("[ParallelInit] Task '{}' finished in {} ms", taskName, elapsedMs);
            }
        });
        pending.add(future);
    }

    /**
     * Blocks the calling thread until all previously submitted tasks reach a terminal state
     * or time out after 30 seconds each.
     * Individual task failures are counted but do not cause this method to throw.
     * Records the elapsed time in {@link StartupReporter}.
     */
    public void awaitAll() {
        int failed = 0;
        for (Future<?> f : pending) {
            try {
                // The 30 s limit applies to each future in turn, so the worst case is 30 s times
                // the number of pending tasks. A timed-out task keeps running on its worker.
                f.get(30, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                logger.warn("[ParallelInit] A background task timed out after 30 s");
                failed++;
            } catch (InterruptedException e) {
                // Restores the interrupt flag; later get calls on unfinished futures then throw
                // again and also count as failures.
                Thread.currentThread().interrupt();
                logger.warn("[ParallelInit] Main thread interrupted while waiting for tasks");
                failed++;
            } catch (ExecutionException e) {
                // Count it as a failure
                failed++;
            }
        }
        long totalMs = (System.nanoTime() - startNano) / 1_000_000L;
        logger.info("[ParallelInit] All {} preInit task(s) completed in {} ms wall-clock; failures: {}",
            pending.size(), totalMs, failed);
        StartupReporter.recordSystem("Parallel Initialization", totalMs, failed == 0 ? "OK" : "WARN");
        // Cleared so a later awaitAll neither waits on nor recounts these futures.
        pending.clear();
    }

    /**
     * Shuts down the pool gracefully.  Call once postInit work is complete.
     */
    public void shutdownAndAwait() {
        // Queued and running tasks still finish; any submit after this is rejected.
        pool.shutdown();
        try {
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                logger.warn("[ParallelInit] Pool did not terminate within 60 s \u00e2\u20ac\u201d forcing shutdown");
                // shutdownNow interrupts the workers, but a task that ignores interrupts keeps
                // running.
                pool.shutdownNow();
            } else {
                logger.info("[ParallelInit] Pool shut down cleanly");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.warn("[ParallelInit] Main thread interrupted during pool shutdown");
            pool.shutdownNow();
        }
    }
}
