package com.welvonia.optimization;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvonia.TestSupport;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import net.minecraft.client.resources.FileResourcePack;
import net.minecraft.client.resources.IResourcePack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcePackCacheWarmerTest {

    private static final Logger LOGGER = LogManager.getLogger("test");

    @Test
    void warmsPacksWithDomainsAndWarnsWhenThereAreNoneOrOneFails(@TempDir Path dir) throws Exception {
        StringWriter log = TestSupport.captureLog();
        // This pack has two domains.
        IResourcePack pack = new FileResourcePack(TestSupport.writeModJar(dir.resolve("a.jar"), "alpha", "beta").toFile());
        // This file is not a zip, so reading its domains fails.
        IResourcePack broken = new FileResourcePack(
            Files.write(dir.resolve("broken.jar"), "not a jar".getBytes(StandardCharsets.UTF_8)).toFile());

        // An empty pack list counts as WARN.
        ResourcePackCacheWarmer.warm(LOGGER, Collections.emptyList());
        assertTrue(TestSupport.report().contains("[WARN]  Resource Pack Cache Warmer"));

        ResourcePackCacheWarmer.warm(LOGGER, Collections.singletonList(pack));
        assertTrue(log.toString().contains("Warmed 1/1 packs (2 domains)"), log.toString());
        assertTrue(TestSupport.report().contains("[OK]  Resource Pack Cache Warmer"));

        // The broken pack is skipped, so 1 of 2 packs is warmed and the domain count stays 2.
        ResourcePackCacheWarmer.warm(LOGGER, Arrays.asList(pack, broken));
        assertTrue(log.toString().contains("Warmed 1/2 packs (2 domains)"), log.toString());
        // One failure turns the status back to WARN, because the report keeps the latest record.
        assertTrue(TestSupport.report().contains("[WARN]  Resource Pack Cache Warmer"));
    }
}
