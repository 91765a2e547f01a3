package com.welvonia.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.logging.log4j.Logger;

/**
 * Collects per-system timing data and emits a summary table to the log.
 * Call {@link #printReport} once all systems have been initialised.
 */
public final class StartupReporter {

    private static final Map<String, Long>   elapsedMsMap     = new ConcurrentHashMap<>();
    private static final Map<String, String> statusMap        = new ConcurrentHashMap<>();
    private static final ConcurrentLinkedDeque<String> insertionOrder = new ConcurrentLinkedDeque<>();

    private static volatile long startNano;

    private StartupReporter() {}

    /** Marks the start of the measured wall-clock interval. */
    public static void begin() {
        startNano = System.nanoTime();
    }

    /**
     * Record timing for a named system. Systems are reported in the order
     * they were first recorded; recording again overwrites the values.
     *
     * @param systemName  human-friendly name of the system
     * @param elapsedMs   wall-clock time in milliseconds
     * @param status      status label shown in the report
     */
    public static void recordSystem(String systemName,
                                     long   elapsedMs,
                                     String status) {
        // putIfAbsent returns null only on the first record of a name, so each name enters
        // insertionOrder exactly once. Later records just overwrite the time. ConcurrentHashMap
        // rejects a null name or status with a NullPointerException.
        if (elapsedMsMap.putIfAbsent(systemName, elapsedMs) == null) {
            insertionOrder.addLast(systemName);
        } else {
            elapsedMsMap.put(systemName, elapsedMs);
        }
        statusMap.put(systemName, status);
    }

    /**
     * Print the final report to {@code log}.
     */
    public static void printReport(Logger log) {
        long endNano  = System.nanoTime();
        // Integer division truncates to whole milliseconds, so 2,999,999 ns reports as 2 ms.
        long totalMs  = (endNano - startNano) / 1_000_000L;

        log.info("================================================================");
        log.info("         BLACKLIGHT LOADER  \u00e2\u20ac\u201d  STARTUP TIMING REPORT           ");
        log.info("================================================================");
        log.info("  Total wall-clock time (preInit -> postInit) : {} ms", totalMs);
        log.info("  Tip: run WITHOUT this mod and compare totals to measure savings.");
        log.info("----------------------------------------------------------------");

        // Names print in first-record order. The deque's iterator is weakly consistent, so a
        // system recorded while the report prints may or may not appear.
        for (String name : insertionOrder) {
            long   ms     = elapsedMsMap.getOrDefault(name, 0L);
            // The status is stored after the name joins the order, so a name caught mid-record
            // shows "OK".
            String status = statusMap.getOrDefault(name, "OK");
            log.info("  [{}]  {}  {} ms", status, name, ms);
        }

        log.info("  NOTE: Async Chunk Warmer timing is logged separately when the first world loads.");
        log.info("  NOTE: AppCDS flags written to run/cache/blacklight/jvm-flags.txt if archive is ready.");
        log.info("================================================================");
    }
}
