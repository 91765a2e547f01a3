package com.welvonia.optimization;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvonia.TestSupport;

import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class ClassPreloaderTest {

    @Test
    void preloadsTheClassesTheGameHas() {
        // The capture is attached before preload, so the count line it logs is caught.
        StringWriter log = TestSupport.captureLog();

        ClassPreloader.preload(LogManager.getLogger("test"));

        // 11 of the 34 listed classes are in the game's stand-in
        assertTrue(log.toString().contains("Preloaded 11/34 classes"), log.toString());
        assertTrue(TestSupport.report().contains("[OK]  Class Preloader"));
    }
}
