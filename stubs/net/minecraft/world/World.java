// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.world;

import net.minecraft.util.math.BlockPos;

public abstract class World {

    /** provider */
    public final WorldProvider field_73011_w;
    private final BlockPos spawnPoint;

    protected World(WorldProvider provider, BlockPos spawnPoint) {
        this.field_73011_w = provider;
        this.spawnPoint = spawnPoint;
    }

    /** getSpawnPoint */
    public BlockPos func_175694_M() {
        return spawnPoint;
    }
}
