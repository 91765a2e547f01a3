package com.welvonia.optimization;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvonia.TestSupport;
import com.welvonia.init.ParallelInitManager;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.block.Block;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LaunchCacheTest {

    private static final Logger LOGGER = LogManager.getLogger("test");
    private static String buildClassPath;

    /**
     * JUnit makes a new instance for each test, so each test reads its own writer, while older
     * appenders stay attached.
     */
    private final StringWriter log = TestSupport.captureLog();
    private Path modJar;

    /** The game's launcher puts only jars on the class path; AppCDS cannot archive from class folders. */
    @BeforeAll
    static void launchFromJars() {
        // The build's class path is kept so it can be put back after the last test.
        buildClassPath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", Arrays.stream(buildClassPath.split(File.pathSeparator))
            .filter(entry -> entry.endsWith(".jar"))
            .collect(Collectors.joining(File.pathSeparator)));
    }

    @AfterAll
    static void restoreClassPath() {
        System.setProperty("java.class.path", buildClassPath);
    }

    @BeforeEach
    void freshModsAndCache() throws Exception {
        // Every test starts with no cache and a single mod jar.
        TestSupport.deleteTree(LaunchCache.CACHE_DIR);
        TestSupport.deleteTree(LaunchCache.MODS_DIR);
        modJar = TestSupport.writeModJar(LaunchCache.MODS_DIR.resolve("example.jar"), "example");
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", "stone"), new Block());
    }

    @Test
    void buildsOnMissRestoresOnHitAndGoesStaleWhenAModChanges() throws Exception {
        // The first launch finds no fingerprint, so it reports STALE and builds every file.
        launch();
        assertTrue(log.toString().contains("Cache STALE"), log.toString());
        for (Path file : Arrays.asList(LaunchCache.REGISTRY_CACHE, LaunchCache.FINGERPRINT_FILE,
                LaunchCache.CLASSLIST_FILE, LaunchCache.JSA_FILE, LaunchCache.JVM_FLAGS_FILE)) {
            assertTrue(Files.exists(file), file + "\n" + log);
        }

        // The mod jar is unchanged, so the fingerprint matches and the snapshot is restored.
        launch();
        assertTrue(log.toString().contains("Cache VALID"), log.toString());
        assertTrue(log.toString().contains("Registry snapshot loaded"), log.toString());

        // Appending one byte is enough to change the mod fingerprint.
        Files.write(modJar, new byte[] {0}, StandardOpenOption.APPEND);
        // A null pool is enough for checking and restoring. No build is started here.
        new LaunchCache(LOGGER, null).checkFingerprint();
        assertTrue(log.toString().contains("Cache STALE — rebuilding"), log.toString());
        // A stale fingerprint deletes the snapshot, the class list and the archive during the
        // check itself.
        assertFalse(Files.exists(LaunchCache.REGISTRY_CACHE));
        assertFalse(Files.exists(LaunchCache.CLASSLIST_FILE));
        assertFalse(Files.exists(LaunchCache.JSA_FILE));
    }

    @Test
    void invalidatesAndDeletesAnUnreadableSnapshot() throws Exception {
        launch();
        // Only the snapshot is overwritten and the fingerprint stays, so the check passes and
        // restore has to read the bad file.
        Files.write(LaunchCache.REGISTRY_CACHE, "not a snapshot".getBytes(StandardCharsets.UTF_8));

        LaunchCache cache = new LaunchCache(LOGGER, null);
        cache.checkFingerprint();
        // The bad snapshot must be logged and deleted, not thrown.
        cache.restoreCacheIfValid();

        assertTrue(log.toString().contains("Registry snapshot deserialization failed"), log.toString());
        assertFalse(Files.exists(LaunchCache.REGISTRY_CACHE));
    }

    /** One start of the game, as WelvoNiaMod drives the cache from preInit to postInit. */
    private static void launch() {
        // The order follows the mod's stages: check, restore, build on the pool.
        ParallelInitManager parallelInit = new ParallelInitManager(LOGGER);
        LaunchCache cache = new LaunchCache(LOGGER, parallelInit.getPool());
        cache.checkFingerprint();
        cache.restoreCacheIfValid();
        cache.buildCacheAsync();
        // This waits for the async build, so the cache files exist when launch returns.
        parallelInit.shutdownAndAwait();
    }
}
