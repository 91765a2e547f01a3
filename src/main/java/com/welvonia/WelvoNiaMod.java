package com.welvonia;

import com.welvonia.init.ParallelInitManager;
import com.welvonia.optimization.AsyncChunkWarmer;
import com.welvonia.optimization.ClassPreloader;
import com.welvonia.optimization.LaunchCache;
import com.welvonia.optimization.ResourcePackCacheWarmer;
import com.welvonia.util.StartupReporter;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IResourcePack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.ReflectionHelper;

import org.apache.logging.log4j.Logger;

/**
 * Main entry point for the Blacklight Loader performance startup mod.
 *
 * <p><b>Scope:</b> All optimisations in this mod run from {@code preInit} onwards;
 * work that Forge does before our entrypoint is not affected.
 *
 * <p>Lifecycle timeline:
 * <ol>
 *   <li><b>preInit</b> – Launch cache validation, submit parallel tasks</li>
 *   <li><b>init</b> – Lightweight marker (actual work done in preInit)</li>
 *   <li><b>postInit</b> – Cache build, report print</li>
 *   <li>Background – Async Chunk Warmer (after WorldEvent.Load fires)</li>
 * </ol>
 */
@Mod(
    modid   = WelvoNiaMod.MODID,
    name    = WelvoNiaMod.NAME,
    version = WelvoNiaMod.VERSION,
    clientSideOnly = true,
    acceptedMinecraftVersions = "[1.12.2]"
)
public class WelvoNiaMod {

    public static final String MODID   = "blacklight_loader";
    public static final String NAME    = "Blacklight Loader";
    public static final String VERSION = "1.0.0";

    private static Logger logger;

    private LaunchCache        launchCache;
    private ParallelInitManager parallelInit;

    // -----------------------------------------------------------------------
    // FML lifecycle
    // -----------------------------------------------------------------------

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Runs before the logger field is assigned, so nothing reached from this call can log
        // through logger yet.
        StartupReporter.begin();

        // logger is static and set only here. init, postInit and the submitted lambdas all read
        // it, so they rely on preInit having run first.
        logger = event.getModLog();
        logger.info("===== {} {} starting preInit optimisations =====", NAME, VERSION);

        // 1. Read the default resource packs on the main thread
        List<IResourcePack> defaultPacks = getDefaultResourcePacks();

        // 2. Set up parallel init manager
        parallelInit = new ParallelInitManager(logger);

        // 3. Check fingerprint and restore the launch cache on the main thread
        launchCache = new LaunchCache(logger, parallelInit.getPool());
        // Fingerprint check, then restore, both on the main thread and before any task is
        // submitted to the pool below.
        launchCache.checkFingerprint();
        launchCache.restoreCacheIfValid();

        // 4. Class Preloader
        parallelInit.submit("ClassPreloader", () -> ClassPreloader.preload(logger));

        // 5. Resource Pack Cache Warmer
        parallelInit.submit("ResourcePackCacheWarmer",
            () -> ResourcePackCacheWarmer.warm(logger, defaultPacks));

        // 6. Wait for all background tasks to finish before Forge continues init
        parallelInit.awaitAll();

        // 7. Register AsyncChunkWarmer now that we're ready to receive events
        MinecraftForge.EVENT_BUS.register(new AsyncChunkWarmer(logger));

        logger.info("===== {} preInit complete =====", NAME);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // FML calls preInit before init, so logger is set by now.
        logger.info("[{}] init complete", MODID);
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        // launchCache stays null only if preInit stopped before step 3.
        if (launchCache != null) {
            // Must come before shutdownAndAwait: LaunchCache was given the shared pool, and an
            // ExecutorService rejects new tasks once shut down.
            launchCache.buildCacheAsync();
        }

        // Shut down the thread pool now that all work is done
        parallelInit.shutdownAndAwait();

        // Print the startup report
        StartupReporter.printReport(logger);
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    /**
     * Reflectively retrieves {@code Minecraft.defaultResourcePacks}.
     * The field name in MCP 1.12.2 is {@code defaultResourcePacks}; in SRG it is
     * {@code field_110449_ao}.  We try both.
     */
    @SuppressWarnings("unchecked")
    private List<IResourcePack> getDefaultResourcePacks() {
        try {
            List<IResourcePack> packs = ReflectionHelper.getPrivateValue(
                Minecraft.class,
                Minecraft.func_71410_x(),   // getMinecraft()
                "defaultResourcePacks",     // MCP name
                "field_110449_ao"           // SRG name
            );
            // The last argument is fixed text; which of the two names matched is not reported.
            logger.info("[{}] Reflection OK \u00e2\u20ac\u201d accessed defaultResourcePacks ({} packs via {} name)",
                MODID,
                packs != null ? packs.size() : 0,
                "MCP/SRG");
            // A null field value becomes an empty list, which ResourcePackCacheWarmer handles as
            // its skip case.
            return packs != null ? packs : Collections.emptyList();

        } catch (Exception e) {
            // Tried both MCP and SRG — give up gracefully
            logger.warn("[{}] Reflection FAILED \u00e2\u20ac\u201d could not access defaultResourcePacks "
                + "(MCP: 'defaultResourcePacks', SRG: 'field_110449_ao'): {}", MODID, e.getMessage());
            logger.warn("[{}] Resource pack cache warming will be skipped this session.", MODID);
            // An empty list makes ResourcePackCacheWarmer record WARN with 0 ms and return at
            // once.
            return Collections.emptyList();
        }
    }
}
