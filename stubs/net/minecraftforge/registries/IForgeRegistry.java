// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {

    /**
     * Forge's register takes only the value and reads its registry name; this stub takes the key
     * separately.
     */
    void register(ResourceLocation key, V value);

    ResourceLocation getKey(V value);
}
