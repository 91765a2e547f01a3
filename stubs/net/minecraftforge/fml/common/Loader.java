// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraftforge.fml.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Loader {

    private static final Loader INSTANCE = new Loader();

    private final List<ModContainer> activeMods = new CopyOnWriteArrayList<>();

    public static Loader instance() {
        return INSTANCE;
    }

    /** The loaded mods; the start adds each mod it loads. */
    public List<ModContainer> getActiveModList() {
        return activeMods;
    }
}
