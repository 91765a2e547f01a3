// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraftforge.event.world;

import net.minecraft.world.World;

public class WorldEvent {

    private final World world;

    public WorldEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public static class Load extends WorldEvent {

        public Load(World world) {
            super(world);
        }
    }
}
