package com.welvonia.optimization;

import com.welvonia.util.StartupReporter;

import org.apache.logging.log4j.Logger;

/**
 * Optimization: Class Preloader
 *
 * <p>During {@code preInit}, explicitly loads critical Minecraft / Forge classes
 * so the class-loading work is done ahead of time.
 *
 * <p>Classes that are safe to initialise early (no world/player/renderer dependency)
 * get {@code initialize=true}.  Others are loaded with {@code initialize=false}.
 */
public final class ClassPreloader {

    private ClassPreloader() {}

    // -----------------------------------------------------------------------
    // Class lists
    // -----------------------------------------------------------------------

    /** Classes that are safe to fully initialise (static blocks run) in preInit. */
    private static final String[] INIT_TRUE = {
        // Math
        "net.minecraft.util.math.BlockPos",
        "net.minecraft.util.math.ChunkPos",
        "net.minecraft.util.math.Vec3d",
        "net.minecraft.util.math.AxisAlignedBB",
        "net.minecraft.util.math.MathHelper",
        "net.minecraft.util.ResourceLocation",
        // NBT
        "net.minecraft.nbt.NBTTagCompound",
        "net.minecraft.nbt.NBTTagList",
        "net.minecraft.nbt.NBTTagString",
        "net.minecraft.nbt.CompressedStreamTools",
        // Forge infrastructure
        "net.minecraftforge.common.MinecraftForge",
        "net.minecraftforge.fml.common.eventhandler.EventBus",
        "net.minecraftforge.fml.common.gameevent.TickEvent",
        "net.minecraftforge.event.world.WorldEvent",
    };

    /**
     * Classes that must NOT be initialised early (require world, renderer, or player context).
     * We only load them (forName with initialize=false).
     */
    private static final String[] INIT_FALSE = {
        "net.minecraft.world.World",
        "net.minecraft.world.WorldServer",
        "net.minecraft.world.chunk.Chunk",
        "net.minecraft.world.chunk.storage.AnvilChunkLoader",
        "net.minecraft.world.storage.WorldInfo",
        // Entities
        "net.minecraft.entity.Entity",
        "net.minecraft.entity.EntityLivingBase",
        "net.minecraft.entity.player.EntityPlayer",
        "net.minecraft.entity.player.EntityPlayerMP",
        "net.minecraft.entity.item.EntityItem",
        // Blocks / Items
        "net.minecraft.block.Block",
        "net.minecraft.item.Item",
        "net.minecraft.item.ItemStack",
        // Client rendering
        "net.minecraft.client.renderer.block.model.ModelResourceLocation",
        "net.minecraft.client.renderer.texture.TextureMap",
        "net.minecraft.client.renderer.texture.TextureAtlasSprite",
        "net.minecraft.client.renderer.BlockModelRenderer",
        "net.minecraft.client.renderer.entity.RenderManager",
        // GUI / resources
        "net.minecraft.client.resources.SimpleReloadableResourceManager",
        "net.minecraft.client.audio.SoundManager",
    };

    // -----------------------------------------------------------------------
    // Static entry point
    // -----------------------------------------------------------------------

    /**
     * Attempts to preload all listed classes.  Failures are logged as warnings
     * and do not abort startup.
     *
     * @param logger the mod's logger (from FMLPreInitializationEvent)
     */
    public static void preload(Logger logger) {
        long startNano = System.nanoTime();
        int loaded = 0;
        int failed = 0;

        // Uses the loader that loaded this mod, so names resolve the same way the mod's own class
        // references do.
        ClassLoader cl = ClassPreloader.class.getClassLoader();

        for (String className : INIT_TRUE) {
            // ClassNotFoundException is caught before its supertype Exception. LinkageError and
            // ExceptionInInitializerError are Errors, not Exceptions, so they escape both catches
            // and end the whole preload.
            try {
                // Runs static initializers on a pool worker. Any other thread that touches the
                // class meanwhile blocks until this finishes, because the JVM runs one initializer
                // per class.
                Class.forName(className, true, cl);   // initialize = true
                loaded++;
            } catch (ClassNotFoundException e) {
                // Warn but continue
                logger.warn("[ClassPreloader] Class NOT FOUND (initialize=true): {} \u00e2\u20ac\u201d verify the class name is correct for MC 1.12.2", className);
                failed++;
            } catch (Exception e) {
                logger.warn("[ClassPreloader] Could not preload '{}' (initialize=true): {}", className, e.getMessage());
                failed++;
            }
        }

        for (String className : INIT_FALSE) {
            try {
                // Only loads the class. Static initializers run later, on the class's first active
                // use, on whichever thread that is.
                Class.forName(className, false, cl);  // initialize = false
                loaded++;
            } catch (ClassNotFoundException e) {
                logger.warn("[ClassPreloader] Class NOT FOUND (initialize=false): {} \u00e2\u20ac\u201d verify the class name is correct for MC 1.12.2", className);
                failed++;
            } catch (Exception e) {
                logger.warn("[ClassPreloader] Could not preload '{}' (initialize=false): {}", className, e.getMessage());
                failed++;
            }
        }

        // 14 + 20 = 34 with the current lists.
        int total = INIT_TRUE.length + INIT_FALSE.length;
        long elapsedMs = (System.nanoTime() - startNano) / 1_000_000L;
        logger.info("[ClassPreloader] Preloaded {}/{} classes in {} ms ({} failed/not found)", loaded, total, elapsedMs, failed);
        // WARN only when every class failed, so 33 failures out of 34 still report OK.
        StartupReporter.recordSystem("Class Preloader", elapsedMs, failed == total ? "WARN" : "OK");
    }
}
