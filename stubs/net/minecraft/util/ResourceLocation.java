// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.util;

/**
 * Unlike the game's ResourceLocation, this stub neither lowercases nor defines equals.
 */
public class ResourceLocation {

    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    @Override
    public String toString() {
        return domain + ":" + path;
    }
}
