// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.util.math;

public class BlockPos {

    private final int x;
    private final int z;

    public BlockPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** getX */
    public int func_177958_n() {
        return x;
    }

    /** getZ */
    public int func_177952_p() {
        return z;
    }
}
