package com.welvonia.optimization;

import com.welvonia.util.StartupReporter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.Logger;

/**
 * Optimization: Async Chunk Warmer
 *
 * <p>After a server-side overworld is loaded ({@code WorldEvent.Load}), enqueues the
 * chunks within a circle of radius {@value #WARM_RADIUS} chunks around spawn.
 * A {@link TickEvent.ServerTickEvent} handler processes up to {@value #CHUNKS_PER_TICK}
 * chunks per tick from the queue to avoid spiking the server tick rate.
 */
public class AsyncChunkWarmer {

    private static final int CHUNKS_PER_TICK = 4;
    /**
     * Counts points with dx*dx + dz*dz <= 36: 113 chunks, which take 29 server ticks at 4 per
     * tick.
     */
    private static final int WARM_RADIUS     = 6; // 6-chunk radius → 113 chunks

    private final Logger logger;
    /**
     * Never cleared on load, so a second overworld load appends to whatever is still queued.
     */
    private final Queue<ChunkPos> warmQueue    = new ConcurrentLinkedQueue<>();
    private volatile boolean      warming      = false;
    private long                  warmStartNano;
    private int                   totalEnqueued;

    public AsyncChunkWarmer(Logger logger) {
        this.logger = logger;
    }

    // -----------------------------------------------------------------------
    // Event handlers
    // -----------------------------------------------------------------------

    @SubscribeEvent
    public void onWorldLoad(WorldEvent.Load event) {
        World world = event.getWorld();

        // Only handle server-side overworld loads
        if (!(world instanceof WorldServer)) {
            return;
        }
        if (world.field_73011_w.getDimension() != 0) {
            return;
        }

        BlockPos spawn = world.func_175694_M();
        // Arithmetic shift floors, so negative blocks map correctly: x = -1 gives chunk -1, and x
        // = -17 gives chunk -2.
        int spawnCX = spawn.func_177958_n() >> 4;
        int spawnCZ = spawn.func_177952_p() >> 4;

        int enqueued = 0;
        for (int dx = -WARM_RADIUS; dx <= WARM_RADIUS; dx++) {
            for (int dz = -WARM_RADIUS; dz <= WARM_RADIUS; dz++) {
                // Inclusive circle test: (6, 0) is in, while (5, 4) is out because 25 + 16 = 41 >
                // 36.
                if (dx * dx + dz * dz <= WARM_RADIUS * WARM_RADIUS) {
                    warmQueue.offer(new ChunkPos(spawnCX + dx, spawnCZ + dz));
                    enqueued++;
                }
            }
        }

        totalEnqueued = enqueued;
        warmStartNano = System.nanoTime();
        // Set only after the queue is filled and the clock restarted; a later load resets the
        // clock, so elapsed time counts from the latest load.
        warming = true;

        logger.info("[ChunkWarmer] Queued {} chunks around spawn ({}, {}) radius={} for pre-warming",
            enqueued, spawnCX, spawnCZ, WARM_RADIUS);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire in both START and END phases; keeping only START processes one batch
        // per tick.
        if (!warming || event.phase != TickEvent.Phase.START) {
            return;
        }

        // Obtain the overworld server reference
        WorldServer overworld;
        try {
            // Dimension 0, the same one onWorldLoad accepts.
            overworld = FMLCommonHandler.instance()
                .getMinecraftServerInstance().func_71218_a(0);
        } catch (Exception e) {
            logger.error("[ChunkWarmer] Could not obtain overworld \u00e2\u20ac\u201d aborting pre-warm: {}", e.getMessage());
            warming = false;
            // Unregister this listener so it doesn't run every tick forever
            MinecraftForge.EVENT_BUS.unregister(this);
            return;
        }

        // A null overworld is retried next tick with the queue untouched.
        if (overworld == null) {
            return;
        }

        for (int i = 0; i < CHUNKS_PER_TICK; i++) {
            ChunkPos pos = warmQueue.poll();
            if (pos == null) {
                break;
            }
            // A failing chunk is logged and dropped, not requeued.
            try {
                // Loads or generates the chunk if needed
                overworld.func_72964_e(pos.field_77276_a, pos.field_77275_b);
            } catch (Exception e) {
                logger.warn("[ChunkWarmer] Failed to load chunk ({}, {}): {}", pos.field_77276_a, pos.field_77275_b, e.getMessage());
            }
        }

        // Elapsed time runs from the load event, so it includes ticks that pass before the first
        // batch; 29 batch ticks alone are about 1.45 s at 20 ticks per second.
        if (warmQueue.isEmpty() && warming) {
            warming = false;
            long elapsedMs = (System.nanoTime() - warmStartNano) / 1_000_000L;
            logger.info("[Blacklight Loader] Async Chunk Warmer complete \u00e2\u20ac\u201d {} ms", elapsedMs);
            StartupReporter.recordSystem("Async Chunk Warmer", elapsedMs, "DONE");
            // Stay registered: the next world loaded in this session is pre-warmed too
        }
    }
}
