package com.welvonia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The whole lifecycle, through the game stand-in's start in a run folder with two mods. */
class WelvoNiaModTest {

    @Test
    void firstStartBuildsTheCacheAndWarmsSpawnAndTheNextRestoresIt() throws Exception {
        // These are relative paths because Main works in the JVM's working folder, where it reads
        // mods/.
        Path cacheDir = Paths.get("cache", "blacklight");
        TestSupport.deleteTree(cacheDir);
        TestSupport.deleteTree(Paths.get("mods"));
        TestSupport.writeModJar(Paths.get("mods", "alpha.jar"), "alpha");
        TestSupport.writeModJar(Paths.get("mods", "beta.jar"), "beta", "gamma");
        StringWriter log = TestSupport.captureLog();

        // Spawn (100, -40) is in chunk (6, -3), and the circle of radius 6 around it holds 113
        // chunks.
        Main.main(new String[] {"100", "-40"});
        String first = log.toString();
        assertTrue(first.contains("Cache STALE"), first);
        // There are 3 domains: alpha from one jar, and beta and gamma from the other.
        assertTrue(first.contains("Warmed 2/2 packs (3 domains)"), first);
        assertTrue(first.contains("STARTUP TIMING REPORT"), first);
        assertTrue(first.contains("[OK]  Parallel Initialization"), first);
        assertTrue(first.contains("Async Chunk Warmer complete"), first);
        assertTrue(first.contains("Overworld loaded 113 chunks"), first);
        assertTrue(Files.exists(cacheDir.resolve("registry.cache")));
        assertTrue(Files.exists(cacheDir.resolve("fingerprint.txt")));

        // With no arguments the spawn is (0, 0), and the cache from the first start should be
        // restored, not rewritten.
        Main.main(new String[0]);
        // The writer still holds the first start, so only the text after it is checked.
        String second = log.toString().substring(first.length());
        assertTrue(second.contains("Cache VALID"), second);
        assertTrue(second.contains("Registry snapshot loaded"), second);
        assertFalse(second.contains("Cache written"), second);
    }
}
