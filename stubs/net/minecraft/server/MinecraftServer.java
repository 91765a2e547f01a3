// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.server;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.WorldServer;

public class MinecraftServer {

    private final List<WorldServer> worlds;

    public MinecraftServer(WorldServer... worlds) {
        this.worlds = Arrays.asList(worlds);
    }

    /** getWorld: the world of that dimension, or null when the server has none. */
    public WorldServer func_71218_a(int dimension) {
        for (WorldServer world : worlds) {
            if (world.field_73011_w.getDimension() == dimension) {
                return world;
            }
        }
        return null;
    }
}
