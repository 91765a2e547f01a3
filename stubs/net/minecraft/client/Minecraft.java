// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.resources.IResourcePack;

public class Minecraft {

    private static Minecraft instance;

    private final List<IResourcePack> defaultResourcePacks;

    public Minecraft(List<IResourcePack> defaultResourcePacks) {
        this.defaultResourcePacks = defaultResourcePacks;
        instance = this;
    }

    /** getMinecraft */
    public static Minecraft func_71410_x() {
        return instance;
    }
}
