// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.world;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;

public class WorldServer extends World {

    private final Set<ChunkPos> loadedChunks = new LinkedHashSet<>();

    public WorldServer(WorldProvider provider, BlockPos spawnPoint) {
        super(provider, spawnPoint);
    }

    /** getChunk: loads the chunk at these chunk coordinates (generating it is the game's work). */
    public synchronized void func_72964_e(int chunkX, int chunkZ) {
        // Returns nothing here, where the game's getChunk returns the Chunk.
        loadedChunks.add(new ChunkPos(chunkX, chunkZ));
    }

    public synchronized Set<ChunkPos> getLoadedChunks() {
        return new LinkedHashSet<>(loadedChunks);
    }
}
