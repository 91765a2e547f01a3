// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.client.resources;

import java.util.Set;

public interface IResourcePack {

    /** getResourceDomains */
    Set<String> func_110587_b();

    /** getPackName */
    String func_130077_b();
}
