/*
 * Keeps a startup cache in a folder under the working directory, keyed by a SHA-256 digest of the
 * name, size and modification time of each jar in the mods folder. A caller first runs
 * checkFingerprint, which sets the shared cacheValid and currentFingerprint fields and deletes
 * stale cache files. On a match, restoreCacheIfValid then reads the serialised registry snapshot
 * on the calling thread. Otherwise buildCacheAsync submits a pool task that captures registry keys
 * and the mod list and writes them and the new digest through temp-file renames. On runtimes whose
 * version string does not start with "1.", that task also writes a class list and runs a child JVM
 * to dump a shared class archive plus a flags file. The later two methods only read state that
 * checkFingerprint sets, so that call order matters.
 */
package com.welvonia.optimization;

import com.welvonia.util.StartupReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.item.Item;
import net.minecraft.potion.Potion;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.apache.logging.log4j.Logger;

/**
 * Build and restore a launch cache consisting of a registry snapshot and,
 * on Java 10+, an AppCDS archive.
 *
 * <h3>Lifecycle</h3>
 * <ol>
 *   <li>{@link #checkFingerprint()} — fingerprint check of the mods directory</li>
 *   <li>{@link #restoreCacheIfValid()} — synchronous registry snapshot load on hit</li>
 *   <li>{@link #buildCacheAsync()} — background cache write on miss</li>
 * </ol>
 */
public final class LaunchCache {

    // ========== Fields ==========

    static final Path CACHE_DIR = Paths.get("cache", "blacklight");
    /**
     * Every cache path resolves against the relative CACHE_DIR, so all files land under the
     * process working directory; checkFingerprint creates that folder before anything else is
     * written.
     */
    static final Path FINGERPRINT_FILE = CACHE_DIR.resolve("fingerprint.txt");
    static final Path REGISTRY_CACHE = CACHE_DIR.resolve("registry.cache");
    static final Path CLASSLIST_FILE = CACHE_DIR.resolve("appcds.classlist");
    /**
     * Written by the child JVM in generateAppCdsArchive, not by this process; its existence after
     * a zero exit code is what triggers writing the flags file.
     */
    static final Path JSA_FILE = CACHE_DIR.resolve("blacklight.jsa");
    /**
     * Written only after a successful archive dump; holds two JVM options, one per line, that
     * point at the absolute archive path.
     */
    static final Path JVM_FLAGS_FILE = CACHE_DIR.resolve("jvm-flags.txt");

    /** Expected mods directory relative to the working directory. */
    static final Path MODS_DIR = Paths.get("mods");

    private final Logger logger;
    /**
     * Runs the whole cache build; the task from buildCacheAsync is its only use here, and its
     * Future is discarded, so failures show up only in logs and the startup report.
     */
    private final ExecutorService pool;

    /** True when {@link #checkFingerprint()} determined the cache is valid. */
    private boolean cacheValid = false;

    /** Cached fingerprint string computed during {@link #checkFingerprint()}. */
    private String currentFingerprint = null;

    // ========== Constructor ==========

    public LaunchCache(Logger logger, ExecutorService pool) {
        this.logger = logger;
        this.pool = pool;
    }

    // ========== Public API ==========

    /**
     * Phase 1: compute the fingerprint of all {@code .jar} files in the mods directory.
     * <p>
     * If the stored fingerprint matches the current one and a registry cache
     * exists, the cache is marked valid; otherwise it is marked stale and the
     * existing cache files are deleted.
     */
    public void checkFingerprint() {
        // The early return for a null digest skips the debug timing log at the end, while the
        // catch path falls through to it.
        long startNano = System.nanoTime();
        try {
            logger.info("[LaunchCache] Working directory  : {}", Paths.get("").toAbsolutePath());
            logger.info("[LaunchCache] Cache directory    : {}", CACHE_DIR.toAbsolutePath());
            logger.info("[LaunchCache] Mods directory     : {}", MODS_DIR.toAbsolutePath());

            // Creating the folder here means the later temp-file writes and renames need not
            // create it; createDirectories does nothing when the folder already exists.
            Files.createDirectories(CACHE_DIR);

            // Kept in a field so buildCacheAsync can write the same digest later without hashing
            // again; null means the mods folder was missing or could not be read.
            currentFingerprint = computeMasterFingerprint();
            if (currentFingerprint == null) {
                logger.warn("[LaunchCache] Could not compute mods fingerprint — treating as STALE");
                // With no digest there is nothing to compare, so the build runs; buildCacheAsync
                // then skips writing the fingerprint because its captured value is null.
                cacheValid = false;
                return;
            }

            // readFingerprint returns the trimmed file text or null, and equals with a null
            // argument is false, so a missing or unreadable file always counts as stale.
            String storedFingerprint = readFingerprint();
            // Both conditions are required: a matching digest whose registry.cache was deleted
            // still forces a rebuild. The "empty" marker for a jar-less folder compares like any
            // other digest.
            cacheValid = currentFingerprint.equals(storedFingerprint)
                    && Files.exists(REGISTRY_CACHE);

            if (cacheValid) {
                logger.info("[LaunchCache] Cache VALID — restoring from disk");
            } else {
                logger.info("[LaunchCache] Cache STALE — rebuilding (mods changed)");
                // Old archive, class list and snapshot are removed so no file built for a
                // different set of jars remains; the fingerprint file is left alone and is
                // overwritten by the build.
                deleteSilently(JSA_FILE);
                deleteSilently(CLASSLIST_FILE);
                deleteSilently(REGISTRY_CACHE);
            }
        } catch (Exception e) {
            // Any exception, such as failing to create the cache folder, makes the cache stale so
            // buildCacheAsync will run.
            logger.warn("[LaunchCache] Fingerprint check failed: {} — treating as STALE", e.getMessage());
            cacheValid = false;
        }

        // The nanosecond difference divided by 1,000,000 gives whole milliseconds, truncated; for
        // example 2,750,000 ns logs as 2 ms.
        long elapsedMs = (System.nanoTime() - startNano) / 1_000_000L;
        logger.debug("[LaunchCache] Fingerprint check completed in {} ms", elapsedMs);
    }

    /**
     * Phase 2 (cache hit): deserialise the registry snapshot on the calling thread.
     * <p>
     * Does nothing unless {@link #checkFingerprint()} marked the cache valid.
     */
    public void restoreCacheIfValid() {
        // On a fresh instance the flag is false, so without a prior checkFingerprint call this
        // returns without touching disk.
        if (!cacheValid) {
            return;
        }
        long startNano = System.nanoTime();

        try {
            // The snapshot is only read and its list sizes logged; nothing here writes the keys
            // back into the registries.
            RegistrySnapshot snapshot = deserialiseSnapshot();
            long elapsedMs = (System.nanoTime() - startNano) / 1_000_000L;
            logger.info("[LaunchCache] Registry snapshot loaded in {} ms — "
                            + "{} blocks, {} items, {} biomes, {} mods recorded",
                    elapsedMs,
                    snapshot.blockKeys.size(),
                    snapshot.itemKeys.size(),
                    snapshot.biomeKeys.size(),
                    snapshot.modList.size());

            // Record the registry-load timing so the startup report shows it.
            StartupReporter.recordSystem("Launch Cache (restore)", elapsedMs, "OK");

        } catch (Exception e) {
            // Any read or cast failure lands here, including a stream whose class does not match
            // the current RegistrySnapshot.
            logger.warn("[LaunchCache] Registry snapshot deserialization failed: {}", e.getMessage());
            logger.warn("[LaunchCache] Invalidating cache — continuing with normal launch");
            // Clearing the flag and deleting the file means a following buildCacheAsync call sees
            // a miss and writes a fresh snapshot instead of returning early.
            cacheValid = false;
            deleteSilently(REGISTRY_CACHE);
            // Reported with zero elapsed time and WARN, so the report still lists the restore
            // step.
            StartupReporter.recordSystem("Launch Cache (restore)", 0L, "WARN");
        }
    }

    /**
     * Phase 3 (cache miss): write a fresh registry snapshot and, when supported,
     * generate an AppCDS archive — both on the background pool so they do not
     * block the main thread.
     */
    public void buildCacheAsync() {
        // A hit leaves nothing to rebuild; if a failed restore cleared the flag, this call becomes
        // a rebuild.
        if (cacheValid) {
            return;
        }
        // Copied into a final local so the lambda captures the digest as it is at submit time,
        // regardless of later changes to the field.
        final String fp = currentFingerprint;
        // The task runs on a pool thread and its Future is ignored, so every exception must be
        // handled inside the lambda.
        pool.submit(() -> {
            long startNano = System.nanoTime();
            // Stays "OK" unless a step throws; writeClassList and generateAppCdsArchive catch and
            // log their own errors, so only a failed snapshot or fingerprint write turns this into
            // WARN.
            String status = "OK";
            try {
                // Step 1: serialise the registry snapshot
                writeRegistrySnapshot();

                // Step 2: write the fingerprint so future launches can restore
                if (fp != null) {
                    // Runs only after the snapshot rename succeeded, so a failed snapshot write
                    // leaves the new digest unrecorded and the next launch sees a mismatch.
                    writeAtomically(FINGERPRINT_FILE, fp);
                }
                logger.info("[LaunchCache] Cache written successfully");

                // Step 3: AppCDS — Java 10+ only (JEP 310).
                String javaVersion = System.getProperty("java.version", "");
                // Older runtimes report versions such as "1.8.0_292", while newer ones report
                // strings such as "17.0.2", which pass this test; an empty property also passes.
                if (!javaVersion.startsWith("1.")) {
                    writeClassList();
                    generateAppCdsArchive();
                } else {
                    logger.debug("[LaunchCache] Skipping AppCDS classlist on Java {} (requires Java 10+)", javaVersion);
                }

            } catch (Exception e) {
                // Passing e as an extra final argument makes log4j print the stack trace as well
                // as the message.
                logger.warn("[LaunchCache] Cache build failed: {}", e.getMessage(), e);
                status = "WARN";
            }
            long elapsedMs = (System.nanoTime() - startNano) / 1_000_000L;
            // Recorded on both success and failure, with elapsed time covering whichever steps
            // ran.
            StartupReporter.recordSystem("Launch Cache (build)", elapsedMs, status);
        });
    }

    // ========== Private: Fingerprinting ==========

    /**
     * Computes a SHA-256 fingerprint over all {@code .jar} files in the mods
     * directory.
     * <p>
     * The fingerprint covers each file's name, size, and last-modified time so
     * that any installed mod or update invalidates the cache.
     * Returns {@code "empty"} when no jars are present, and {@code null} when
     * the mods directory is missing or an error occurs.
     */
    private String computeMasterFingerprint() {
        // Any failure inside, whether listing, reading attributes or looking up the digest
        // algorithm, is caught below and returns null.
        try {
            // A missing folder yields null rather than "empty", so checkFingerprint treats it as
            // stale without comparing.
            if (!Files.exists(MODS_DIR)) {
                logger.warn("[LaunchCache] Mods directory not found: {}", MODS_DIR.toAbsolutePath());
                return null;
            }

            List<Path> jars = new ArrayList<>();
            // The glob lists only entries directly in the mods folder whose names end in .jar;
            // subfolders are not walked.
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(MODS_DIR, "*.jar")) {
                for (Path jar : ds) {
                    jars.add(jar);
                }
            }

            if (jars.isEmpty()) {
                logger.warn("[LaunchCache] No .jar files found in {} — fingerprint will be empty",
                        MODS_DIR.toAbsolutePath());
                // This fixed marker is stored and compared like a digest, so two launches with no
                // jars count as a match.
                return "empty";
            }

            // Sort by file name so the fingerprint does not depend on directory listing order.
            jars.sort(Comparator.comparing(p -> p.getFileName().toString()));

            // Builds one line per jar, such as "a.jar:1024:5000" for name, byte size and modified
            // time in milliseconds. Adding or removing a jar, or changing any of those values,
            // changes the text and so the digest; file contents are never read.
            StringBuilder meta = new StringBuilder();
            for (Path jar : jars) {
                BasicFileAttributes attrs = Files.readAttributes(jar, BasicFileAttributes.class);
                meta.append(jar.getFileName())
                    .append(':').append(attrs.size())
                    .append(':').append(attrs.lastModifiedTime().toMillis())
                    .append('\n');
            }

            // SHA-256 of the UTF-8 text gives 32 bytes, which bytesToHex renders as 64 lowercase
            // hex characters.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return bytesToHex(digest.digest(meta.toString().getBytes(StandardCharsets.UTF_8)));

        } catch (Exception e) {
            logger.warn("[LaunchCache] Failed to compute mods fingerprint: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns null both when the file is absent and when it cannot be read; the trim drops
     * surrounding whitespace so a trailing newline does not break the equality check.
     */
    private String readFingerprint() {
        try {
            if (!Files.exists(FINGERPRINT_FILE)) {
                return null;
            }
            return new String(Files.readAllBytes(FINGERPRINT_FILE), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            logger.warn("[LaunchCache] Could not read fingerprint file: {}", e.getMessage());
            return null;
        }
    }

    // ========== Private: Registry Snapshot ==========

    /**
     * Captures the current registry contents and writes them to
     * {@link #REGISTRY_CACHE} using an atomic temp-file + rename.
     */
    private void writeRegistrySnapshot() throws Exception {
        // Capture happens inside the background task, so the keys reflect the registries at the
        // moment that task runs.
        RegistrySnapshot snapshot = captureRegistrySnapshot();

        // The temp file registry.cache.tmp sits beside the target, keeping the move within one
        // folder, which ATOMIC_MOVE needs.
        Path tmp = REGISTRY_CACHE.resolveSibling(REGISTRY_CACHE.getFileName() + ".tmp");
        try (ObjectOutputStream oos = new ObjectOutputStream(
                new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            // The try block closes the stream, flushing the buffer, before the move, so the
            // renamed file is complete.
            oos.writeObject(snapshot);
        }
        // With ATOMIC_MOVE, readers see the old file or the new one, never a partial write; if the
        // file system cannot move atomically this throws and the build is reported as WARN.
        Files.move(tmp, REGISTRY_CACHE,
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);

        logger.debug("[LaunchCache] Registry snapshot written ({} blocks, {} items)",
                snapshot.blockKeys.size(), snapshot.itemKeys.size());
    }

    /**
     * Each registry is read in its own try block, so an exception from one leaves that list
     * partial or empty while the rest are still filled, and no exception leaves this method;
     * entries whose key is null are skipped.
     */
    private RegistrySnapshot captureRegistrySnapshot() {
        RegistrySnapshot snap = new RegistrySnapshot();

        try {
            for (Block block : ForgeRegistries.BLOCKS) {
                ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(block);
                if (rl != null) {
                    snap.blockKeys.add(rl.toString());
                }
            }
        } catch (Exception e) {
            logger.warn("[LaunchCache] Block registry snapshot failed: {}", e.getMessage());
        }

        try {
            for (Item item : ForgeRegistries.ITEMS) {
                ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
                if (rl != null) {
                    snap.itemKeys.add(rl.toString());
                }
            }
        } catch (Exception e) {
            logger.warn("[LaunchCache] Item registry snapshot failed: {}", e.getMessage());
        }

        try {
            for (Biome biome : ForgeRegistries.BIOMES) {
                ResourceLocation rl = ForgeRegistries.BIOMES.getKey(biome);
                if (rl != null) {
                    snap.biomeKeys.add(rl.toString());
                }
            }
        } catch (Exception e) {
            logger.warn("[LaunchCache] Biome registry snapshot failed: {}", e.getMessage());
        }

        try {
            for (Enchantment e : ForgeRegistries.ENCHANTMENTS) {
                ResourceLocation rl = ForgeRegistries.ENCHANTMENTS.getKey(e);
                if (rl != null) {
                    snap.enchantmentKeys.add(rl.toString());
                }
            }
        } catch (Exception e) {
            logger.warn("[LaunchCache] Enchantment registry snapshot failed: {}", e.getMessage());
        }

        try {
            for (Potion p : ForgeRegistries.POTIONS) {
                ResourceLocation rl = ForgeRegistries.POTIONS.getKey(p);
                if (rl != null) {
                    snap.potionKeys.add(rl.toString());
                }
            }
        } catch (Exception e) {
            logger.warn("[LaunchCache] Potion registry snapshot failed: {}", e.getMessage());
        }

        try {
            for (SoundEvent se : ForgeRegistries.SOUND_EVENTS) {
                ResourceLocation rl = ForgeRegistries.SOUND_EVENTS.getKey(se);
                if (rl != null) {
                    snap.soundEventKeys.add(rl.toString());
                }
            }
        } catch (Exception e) {
            logger.warn("[LaunchCache] Sound event registry snapshot failed: {}", e.getMessage());
        }

        try {
            for (ModContainer mc : Loader.instance().getActiveModList()) {
                snap.modList.add(mc.getModId() + "@" + mc.getVersion());
            }
        } catch (Exception e) {
            logger.warn("[LaunchCache] Mod list snapshot failed: {}", e.getMessage());
        }

        return snap;
    }

    /**
     * Reads one object and casts it; a file holding any other type throws ClassCastException,
     * which restoreCacheIfValid catches.
     */
    private RegistrySnapshot deserialiseSnapshot() throws Exception {
        try (ObjectInputStream ois = new ObjectInputStream(
                new BufferedInputStream(Files.newInputStream(REGISTRY_CACHE)))) {
            return (RegistrySnapshot) ois.readObject();
        }
    }

    // ========== Private: AppCDS ==========

    private void writeClassList() {
        // The list is fixed in code, so every build writes the same file contents.
        List<String> classes = buildClassList();
        StringBuilder sb = new StringBuilder();
        for (String cls : classes) {
            sb.append(cls).append('\n');
        }
        // A failure only logs; generateAppCdsArchive then finds no class list, since a stale check
        // deleted the old one, and skips the dump.
        try {
            writeAtomically(CLASSLIST_FILE, sb.toString());
            logger.debug("[LaunchCache] AppCDS class list written ({} classes)", classes.size());
        } catch (Exception e) {
            logger.warn("[LaunchCache] Failed to write AppCDS class list: {}", e.getMessage());
        }
    }

    /**
     * Returns the hardcoded list of Minecraft, Forge and logging classes used
     * for the AppCDS class list. Mod classes are not included.
     */
    private static List<String> buildClassList() {
        // Names use the slash-separated internal form, such as net/minecraft/item/Item rather than
        // net.minecraft.item.Item, which is the form a JVM class list file uses; the fixed-size
        // list from Arrays.asList is only iterated.
        return Arrays.asList(
            // Minecraft core — client
            "net/minecraft/client/Minecraft",
            "net/minecraft/client/main/Main",
            "net/minecraft/client/gui/GuiMainMenu",
            "net/minecraft/client/gui/GuiScreen",
            "net/minecraft/client/gui/GuiIngame",
            "net/minecraft/client/multiplayer/WorldClient",
            "net/minecraft/client/network/NetHandlerPlayClient",
            "net/minecraft/client/renderer/EntityRenderer",
            "net/minecraft/client/renderer/RenderGlobal",
            "net/minecraft/client/renderer/BlockModelRenderer",
            "net/minecraft/client/renderer/ItemModelMesher",
            "net/minecraft/client/renderer/ItemRenderer",
            "net/minecraft/client/renderer/GlStateManager",
            "net/minecraft/client/renderer/texture/TextureManager",
            "net/minecraft/client/renderer/texture/TextureMap",
            "net/minecraft/client/renderer/texture/TextureAtlasSprite",
            "net/minecraft/client/renderer/texture/SimpleTexture",
            "net/minecraft/client/renderer/block/model/ModelBakery",
            "net/minecraft/client/renderer/block/model/ModelResourceLocation",
            "net/minecraft/client/renderer/block/model/IBakedModel",
            "net/minecraft/client/renderer/block/statemap/BlockStateMapper",
            "net/minecraft/client/renderer/entity/RenderManager",
            "net/minecraft/client/renderer/entity/RenderPlayer",
            "net/minecraft/client/renderer/entity/Render",
            "net/minecraft/client/renderer/chunk/ChunkRenderDispatcher",
            "net/minecraft/client/renderer/chunk/RenderChunk",
            "net/minecraft/client/audio/SoundManager",
            "net/minecraft/client/audio/SoundHandler",
            "net/minecraft/client/resources/SimpleReloadableResourceManager",
            "net/minecraft/client/resources/FallbackResourceManager",
            "net/minecraft/client/resources/IResourcePack",
            "net/minecraft/client/resources/FileResourcePack",
            "net/minecraft/client/resources/DefaultPlayerSkin",
            "net/minecraft/client/settings/GameSettings",
            // Minecraft core — world
            "net/minecraft/world/World",
            "net/minecraft/world/WorldServer",
            "net/minecraft/world/WorldProvider",
            "net/minecraft/world/WorldProviderSurface",
            "net/minecraft/world/WorldType",
            "net/minecraft/world/WorldSettings",
            "net/minecraft/world/WorldInfo",
            "net/minecraft/world/chunk/Chunk",
            "net/minecraft/world/chunk/ChunkPrimer",
            "net/minecraft/world/chunk/storage/AnvilChunkLoader",
            "net/minecraft/world/chunk/storage/RegionFile",
            "net/minecraft/world/chunk/storage/ExtendedBlockStorage",
            "net/minecraft/world/gen/ChunkProviderServer",
            "net/minecraft/world/gen/ChunkGeneratorOverworld",
            "net/minecraft/world/gen/structure/StructureStart",
            "net/minecraft/world/storage/SaveHandler",
            "net/minecraft/world/storage/WorldSavedData",
            // Minecraft core — server
            "net/minecraft/server/MinecraftServer",
            "net/minecraft/server/integrated/IntegratedServer",
            "net/minecraft/server/management/PlayerList",
            "net/minecraft/server/management/PlayerChunkMap",
            // Minecraft core — blocks
            "net/minecraft/block/Block",
            "net/minecraft/block/BlockAir",
            "net/minecraft/block/BlockStone",
            "net/minecraft/block/BlockGrass",
            "net/minecraft/block/BlockDirt",
            "net/minecraft/block/BlockLog",
            "net/minecraft/block/BlockLeaves",
            "net/minecraft/block/BlockOre",
            "net/minecraft/block/BlockContainer",
            "net/minecraft/block/BlockChest",
            "net/minecraft/block/BlockFurnace",
            "net/minecraft/block/state/BlockStateContainer",
            "net/minecraft/block/state/IBlockState",
            "net/minecraft/block/properties/IProperty",
            "net/minecraft/block/properties/PropertyBool",
            "net/minecraft/block/properties/PropertyEnum",
            // Minecraft core — items
            "net/minecraft/item/Item",
            "net/minecraft/item/ItemStack",
            "net/minecraft/item/ItemBlock",
            "net/minecraft/item/ItemTool",
            "net/minecraft/item/ItemSword",
            "net/minecraft/item/ItemArmor",
            "net/minecraft/item/ItemFood",
            "net/minecraft/item/crafting/CraftingManager",
            "net/minecraft/item/crafting/FurnaceRecipes",
            // Minecraft core — entities
            "net/minecraft/entity/Entity",
            "net/minecraft/entity/EntityLivingBase",
            "net/minecraft/entity/EntityCreature",
            "net/minecraft/entity/player/EntityPlayer",
            "net/minecraft/entity/player/EntityPlayerMP",
            "net/minecraft/entity/player/InventoryPlayer",
            "net/minecraft/entity/monster/EntityZombie",
            "net/minecraft/entity/monster/EntitySkeleton",
            "net/minecraft/entity/monster/EntityCreeper",
            "net/minecraft/entity/passive/EntityCow",
            "net/minecraft/entity/passive/EntityPig",
            "net/minecraft/entity/item/EntityItem",
            "net/minecraft/entity/item/EntityXPOrb",
            // Minecraft core — NBT
            "net/minecraft/nbt/NBTTagCompound",
            "net/minecraft/nbt/NBTTagList",
            "net/minecraft/nbt/NBTTagString",
            "net/minecraft/nbt/NBTTagInt",
            "net/minecraft/nbt/NBTTagByte",
            "net/minecraft/nbt/CompressedStreamTools",
            // Minecraft core — util
            "net/minecraft/util/math/BlockPos",
            "net/minecraft/util/math/ChunkPos",
            "net/minecraft/util/math/Vec3d",
            "net/minecraft/util/math/AxisAlignedBB",
            "net/minecraft/util/math/MathHelper",
            "net/minecraft/util/ResourceLocation",
            "net/minecraft/util/SoundEvent",
            "net/minecraft/util/EnumFacing",
            "net/minecraft/util/EnumHand",
            "net/minecraft/util/text/TextComponentString",
            "net/minecraft/util/text/TextComponentTranslation",
            // Minecraft core — inventory / container
            "net/minecraft/inventory/Container",
            "net/minecraft/inventory/ContainerPlayer",
            "net/minecraft/inventory/Slot",
            // Minecraft core — network
            "net/minecraft/network/NetworkManager",
            "net/minecraft/network/PacketBuffer",
            // Minecraft core — profiler
            "net/minecraft/profiler/Profiler",
            // Forge core
            "net/minecraftforge/common/MinecraftForge",
            "net/minecraftforge/fml/common/Loader",
            "net/minecraftforge/fml/common/FMLCommonHandler",
            "net/minecraftforge/fml/common/FMLModContainer",
            "net/minecraftforge/fml/common/event/FMLPreInitializationEvent",
            "net/minecraftforge/fml/common/event/FMLInitializationEvent",
            "net/minecraftforge/fml/common/event/FMLPostInitializationEvent",
            "net/minecraftforge/fml/common/eventhandler/EventBus",
            "net/minecraftforge/fml/common/eventhandler/SubscribeEvent",
            "net/minecraftforge/fml/common/gameevent/TickEvent",
            "net/minecraftforge/fml/common/registry/ForgeRegistries",
            "net/minecraftforge/fml/common/registry/GameRegistry",
            "net/minecraftforge/fml/relauncher/ReflectionHelper",
            "net/minecraftforge/event/world/WorldEvent",
            "net/minecraftforge/event/entity/EntityEvent",
            "net/minecraftforge/event/entity/player/PlayerEvent",
            // Forge registry internals
            "net/minecraftforge/registries/GameData",
            "net/minecraftforge/registries/IForgeRegistry",
            "net/minecraftforge/registries/RegistryManager",
            // Biome system
            "net/minecraft/world/biome/Biome",
            "net/minecraft/world/biome/BiomeDecorator",
            "net/minecraft/world/biome/BiomeProvider",
            // Registry init
            "net/minecraft/init/Blocks",
            "net/minecraft/init/Items",
            "net/minecraft/init/Biomes",
            "net/minecraft/init/Bootstrap",
            // Sound system
            "net/minecraft/client/audio/SoundEventAccessor",
            "net/minecraft/client/audio/PositionedSound",
            // Tile entities
            "net/minecraft/tileentity/TileEntity",
            "net/minecraft/tileentity/TileEntityChest",
            "net/minecraft/tileentity/TileEntityFurnace",
            "net/minecraft/tileentity/TileEntitySign",
            // Forge configuration
            "net/minecraftforge/common/config/Configuration",
            "net/minecraftforge/common/config/Property",
            // Logging
            "org/apache/logging/log4j/LogManager",
            "org/apache/logging/log4j/Logger"
        );
    }

    /**
     * Runs {@code java -Xshare:dump} to produce the .jsa archive from the class
     * list, then writes a JVM flags file for users to add to their launcher.
     */
    private void generateAppCdsArchive() {
        // Skips the dump when the class list write failed.
        if (!Files.exists(CLASSLIST_FILE)) {
            logger.warn("[LaunchCache] AppCDS class list not found — skipping archive generation");
            return;
        }
        // Guard: -XX:SharedClassListFile only exists on Java 10+ (JEP 310).
        String javaVersion = System.getProperty("java.version", "");
        // Same test buildCacheAsync uses, so when called from there this branch does not run.
        if (javaVersion.startsWith("1.")) {
            logger.info("[LaunchCache] Java {} detected — AppCDS for application classes "
                + "requires Java 10+ (JEP 310). Skipping archive generation; upgrade to "
                + "Java 17+ to enable AppCDS.", javaVersion);
            return;
        }
        try {
            // The child runs the same JDK binary with the same class path as the running process,
            // so the dump resolves the listed classes from the same jars.
            String javaHome = System.getProperty("java.home");
            String classPath = System.getProperty("java.class.path");
            String classlistAbs = CLASSLIST_FILE.toAbsolutePath().toString();
            String jsaAbs = JSA_FILE.toAbsolutePath().toString();

            // The command is java -Xshare:dump with the absolute class list and archive paths and
            // the current class path, so the child does not depend on relative paths.
            ProcessBuilder pb = new ProcessBuilder(
                javaHome + File.separator + "bin" + File.separator + "java",
                "-Xshare:dump",
                "-XX:SharedClassListFile=" + classlistAbs,
                "-XX:SharedArchiveFile=" + jsaAbs,
                "-cp", classPath
            );
            // Merging stderr into stdout lets a single reader drain both streams.
            pb.redirectErrorStream(true);
            logger.info("[LaunchCache] Starting AppCDS archive generation (Java {}) — this may take up to 30 s...",
                javaVersion);
            Process proc = pb.start();

            // Drain stdout/stderr on a background daemon thread so the pipe buffer
            // never fills up and stalls the child process while we block on waitFor().
            StringBuilder output = new StringBuilder();
            // The drainer appends into the StringBuilder; the method reads that builder only after
            // the join calls below.
            Thread drainer = new Thread(() -> {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(proc.getInputStream()))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        output.append(line).append('\n');
                    }
                } catch (IOException ignored) {
                    // drainer finished early — not an error
                }
            }, "BL-AppCDS-Drainer");
            // As a daemon, a reader that never finishes cannot keep the JVM running.
            drainer.setDaemon(true);
            drainer.start();

            // Wait up to 30 seconds.
            boolean finished = proc.waitFor(30, TimeUnit.SECONDS);
            // On timeout the child is killed, which ends its output so the drainer can finish
            // within the 2 s join; no flags file is written in this case.
            if (!finished) {
                proc.destroyForcibly();
                drainer.join(2000);
                logger.warn("[LaunchCache] AppCDS archive generation timed out after 30 s — skipping");
                return;
            }
            // Waits up to 5 s for the remaining output to be read before it may be logged.
            drainer.join(5000);
            int exitCode = proc.exitValue();
            // Needs both a zero exit code and an existing archive; a zero exit with no file counts
            // as failure and logs exit code 0.
            if (exitCode == 0 && Files.exists(JSA_FILE)) {
                // Produces two lines, "-Xshare:on" and "-XX:SharedArchiveFile=" followed by the
                // absolute archive path.
                String flags = "-Xshare:on\n"
                        + "-XX:SharedArchiveFile=" + JSA_FILE.toAbsolutePath() + "\n";
                writeAtomically(JVM_FLAGS_FILE, flags);
                logger.info("[LaunchCache] AppCDS archive ready — add flags from {} to your launcher JVM arguments "
                        + "for faster class loading on next launch", JVM_FLAGS_FILE.toAbsolutePath());
            } else {
                logger.warn("[LaunchCache] AppCDS archive generation failed (exit code {}) — "
                        + "class loading will not be accelerated on next launch", exitCode);
                if (output.length() > 0) {
                    logger.warn("[LaunchCache] AppCDS process output:\n{}", output.toString().trim());
                }
            }
        } catch (Exception e) {
            // Covers a process that fails to start and an InterruptedException from waitFor or
            // join.
            logger.warn("[LaunchCache] AppCDS archive generation threw an exception: {}", e.getMessage());
        }
    }

    // ========== Private: I/O Helpers ==========

    /**
     * Writes {@code content} to {@code path} atomically using a temp-file + rename.
     */
    private static void writeAtomically(Path path, String content) throws IOException {
        // The temp name is the target name plus ".tmp" in the same folder, for example
        // fingerprint.txt.tmp; Files.write truncates by default, so a leftover temp file from a
        // failed write is replaced.
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.write(tmp, content.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, path,
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Used only for cleanup: a missing file is not an error, and an I/O failure is logged at debug
     * level and otherwise ignored.
     */
    private void deleteSilently(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            logger.debug("[LaunchCache] Could not delete {}: {}", path, e.getMessage());
        }
    }

    /**
     * Each byte goes through %02x, which prints a signed byte as its unsigned value padded to two
     * digits, so -1 becomes "ff" and 10 becomes "0a".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ========== Inner Class ==========

    /**
     * Serialisable snapshot of the registry keys and the active mod list.
     */
    static final class RegistrySnapshot implements Serializable {

        /**
         * With a fixed serialVersionUID, deserialisation compares this value instead of a hash
         * computed from the class shape.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Each list holds registry names of the form namespace:path, such as "minecraft:stone", in
         * registry iteration order; ArrayList and String are serialisable, so default
         * serialisation writes the whole snapshot.
         */
        final List<String> blockKeys = new ArrayList<>();
        final List<String> itemKeys = new ArrayList<>();
        final List<String> biomeKeys = new ArrayList<>();
        final List<String> enchantmentKeys = new ArrayList<>();
        final List<String> potionKeys = new ArrayList<>();
        final List<String> soundEventKeys = new ArrayList<>();
        final List<String> modList = new ArrayList<>();
    }
}
