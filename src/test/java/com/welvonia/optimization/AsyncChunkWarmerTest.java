package com.welvonia.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvonia.TestSupport;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class AsyncChunkWarmerTest {

    @Test
    void loadsTheSpawnCircleAFewChunksEachStartTickForEachWorldLoaded() {
        WorldServer overworld = startServer(new BlockPos(100, -40));
        AsyncChunkWarmer warmer = new AsyncChunkWarmer(LogManager.getLogger("test"));
        MinecraftForge.EVENT_BUS.register(warmer);
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(overworld));

        int loaded = 0;
        // 40 ticks at 4 chunks each give 160, at least 113, so the circle is complete before the
        // loop ends.
        for (int tick = 0; tick < 40; tick++) {
            serverTick(TickEvent.Phase.START);
            int nowLoaded = overworld.getLoadedChunks().size();
            // No START tick may load more than 4 new chunks.
            assertTrue(nowLoaded - loaded <= 4, "tick " + tick + " loaded " + (nowLoaded - loaded));
            loaded = nowLoaded;
            // END ticks must load nothing.
            serverTick(TickEvent.Phase.END);
            assertEquals(loaded, overworld.getLoadedChunks().size());
        }

        // spawn block (100, -40) lies in chunk (6, -3)
        Set<ChunkPos> circle = new HashSet<>();
        // These are offsets within distance 6 of the spawn chunk (dx² + dz² ≤ 36): 113 of the 13 ×
        // 13 = 169 square.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                if (dx * dx + dz * dz <= 36) {
                    // -40 >> 4 is -3 because the shift floors, where division would give -2.
                    circle.add(new ChunkPos(6 + dx, -3 + dz));
                }
            }
        }
        assertEquals(113, circle.size());
        // Set equality ignores load order, and ChunkPos compares x and z.
        assertEquals(circle, overworld.getLoadedChunks());
        assertTrue(TestSupport.report().contains("[DONE]  Async Chunk Warmer"));

        // A later server start with a new world is warmed again, so one START tick loads 4 of its
        // chunks.
        WorldServer nextWorld = startServer(new BlockPos(0, 0));
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(nextWorld));
        serverTick(TickEvent.Phase.START);
        // The event bus is static, so the warmer is unregistered before the assertions can fail
        // and leave it attached.
        MinecraftForge.EVENT_BUS.unregister(warmer);
        assertEquals(4, nextWorld.getLoadedChunks().size());
    }

    @Test
    void queuesNothingForOtherDimensionsOrClientWorlds() {
        // This overworld is never posted as loaded, so any chunk it gains would come from the
        // other worlds.
        WorldServer overworld = startServer(new BlockPos(0, 0));
        AsyncChunkWarmer warmer = new AsyncChunkWarmer(LogManager.getLogger("test"));
        MinecraftForge.EVENT_BUS.register(warmer);
        try {
            // Dimension -1 is not the overworld.
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(new WorldServer(new WorldProvider(-1), new BlockPos(0, 0))));
            // A plain World, not a WorldServer, stands for a client world.
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(new World(new WorldProvider(0), new BlockPos(0, 0)) { }));
            serverTick(TickEvent.Phase.START);
            assertTrue(overworld.getLoadedChunks().isEmpty());
        } finally {
            MinecraftForge.EVENT_BUS.unregister(warmer);
        }
    }

    private static WorldServer startServer(BlockPos spawn) {
        WorldServer overworld = new WorldServer(new WorldProvider(0), spawn);
        // Each call replaces the server the handler holds.
        FMLCommonHandler.instance().handleServerAboutToStart(new MinecraftServer(overworld));
        return overworld;
    }

    private static void serverTick(TickEvent.Phase phase) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase));
    }
}
