package com.welvonia.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvonia.TestSupport;

import org.junit.jupiter.api.Test;

class StartupReporterTest {

    @Test
    void reportsSystemsInTheOrderFirstRecordedWithTheirLatestValues() {
        StartupReporter.recordSystem("Zeta system", 5, "OK");
        StartupReporter.recordSystem("Alpha system", 7, "OK");
        // Recording Zeta again keeps its first place but replaces its time and status.
        StartupReporter.recordSystem("Zeta system", 9, "WARN");

        String report = TestSupport.report();
        // Two spaces separate the status, the name and the time.
        int zeta = report.indexOf("[WARN]  Zeta system  9 ms");
        assertTrue(zeta >= 0, report);
        assertTrue(zeta < report.indexOf("[OK]  Alpha system  7 ms"), report);
        assertFalse(report.contains("Zeta system  5 ms"), report);
    }
}
