// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.world;

public abstract class World {

    /** provider */
    public final WorldProvider field_73011_w;

    protected World(WorldProvider provider) {
        this.field_73011_w = provider;
    }
}
