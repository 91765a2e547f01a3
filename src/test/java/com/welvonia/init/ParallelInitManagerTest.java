package com.welvonia.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvonia.TestSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class ParallelInitManagerTest {

    @Test
    void runsTasksOnDaemonWorkersAndOutlivesAFailingTask() {
        ParallelInitManager manager = new ParallelInitManager(LogManager.getLogger("test"));
        // Copy-on-write because workers add to this list from their own threads.
        List<Thread> workers = new CopyOnWriteArrayList<>();

        // A throwing task must not stop the later ones, and it turns the report line to WARN.
        manager.submit("Failing", () -> {
            throw new IllegalStateException("broken task");
        });
        manager.submit("First", () -> workers.add(Thread.currentThread()));
        manager.submit("Second", () -> workers.add(Thread.currentThread()));
        manager.awaitAll();
        manager.shutdownAndAwait();

        // Only the two tasks that return normally record their thread.
        assertEquals(2, workers.size());
        for (Thread worker : workers) {
            assertTrue(worker.isDaemon(), worker.getName());
            assertTrue(worker.getName().matches("BL-ParallelInit-\\d+"), worker.getName());
        }
        assertTrue(TestSupport.report().contains("[WARN]  Parallel Initialization"));
    }
}
