// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.util.math;

public class ChunkPos {

    /** x */
    public final int field_77276_a;
    /** z */
    public final int field_77275_b;

    public ChunkPos(int x, int z) {
        this.field_77276_a = x;
        this.field_77275_b = z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos
            && ((ChunkPos) other).field_77276_a == field_77276_a
            && ((ChunkPos) other).field_77275_b == field_77275_b;
    }

    /**
     * This is a simpler hash than the game's ChunkPos uses.
     */
    @Override
    public int hashCode() {
        return 31 * field_77276_a + field_77275_b;
    }

    @Override
    public String toString() {
        return "[" + field_77276_a + ", " + field_77275_b + "]";
    }
}
