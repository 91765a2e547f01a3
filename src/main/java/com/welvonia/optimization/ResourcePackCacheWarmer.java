package com.welvonia.optimization;

import com.welvonia.util.StartupReporter;

import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.IResourcePack;

import org.apache.logging.log4j.Logger;

/**
 * Optimization: Resource Pack Cache Warmer
 *
 * <p>Iterates over the default resource packs and reads the resource domains
 * of each one.
 *
 * <p>This runs in a background task submitted to {@code ParallelInitManager} so it
 * executes concurrently with class preloading.
 *
 * <p>The actual pack list is obtained via reflection (see {@code WelvoNiaMod}).
 * If reflection is not possible the caller passes an empty list and a warning is logged.
 */
public final class ResourcePackCacheWarmer {

    private ResourcePackCacheWarmer() {}

    /**
     * Reads the resource domains of every pack in {@code packs}.
     *
     * @param logger logger
     * @param packs  list of resource packs to warm (obtained via reflection from Minecraft)
     */
    public static void warm(Logger logger, List<IResourcePack> packs) {
        long startNano = System.nanoTime();
        int warmedPacks = 0;
        int totalDomains = 0;

        // This null or empty case is the path taken when reflection failed; it is recorded as WARN
        // with 0 ms.
        if (packs == null || packs.isEmpty()) {
            logger.warn("[ResourcePackWarmer] No default resource packs found \u00e2\u20ac\u201d skipping");
            StartupReporter.recordSystem("Resource Pack Cache Warmer", 0, "WARN");
            return;
        }

        for (IResourcePack pack : packs) {
            try {
                // Runs on a pool worker against the list the main thread read in preInit; the list
                // is only read here.
                Set<String> domains = pack.func_110587_b();
                if (domains != null) {
                    // Iterate every domain once
                    for (@SuppressWarnings("unused") String domain : domains) {
                    }
                    totalDomains += domains.size();
                }
                // Counted even when domains is null; only a thrown exception leaves a pack
                // unwarmed.
                warmedPacks++;
                logger.debug("[ResourcePackWarmer] Warmed pack '{}' ({} domains)",
                    pack.func_130077_b(), domains != null ? domains.size() : 0);
            } catch (Exception e) {
                // A failing pack should not abort the warmer
                logger.warn("[ResourcePackWarmer] Failed to warm pack '{}': {}",
                    pack.func_130077_b(), e.getMessage());
            }
        }

        long elapsedMs = (System.nanoTime() - startNano) / 1_000_000L;
        logger.info("[ResourcePackWarmer] Warmed {}/{} packs ({} domains) in {} ms",
            warmedPacks, packs.size(), totalDomains, elapsedMs);
        // OK only when every pack succeeded, so 2 of 3 warmed gives WARN.
        StartupReporter.recordSystem("Resource Pack Cache Warmer", elapsedMs,
            warmedPacks == packs.size() ? "OK" : "WARN");
    }
}
