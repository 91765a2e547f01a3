// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: the start. It plays the game's part
// (registries, default resource packs, Forge's mod loading, the integrated server's worlds and ticks) and no more.
package net.minecraft.client.main;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.FileResourcePack;
import net.minecraft.client.resources.IResourcePack;
import net.minecraft.item.Item;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldServer;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.ModContainer;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Usage: {@code Main [spawnX spawnZ]}, run in the game's run folder, which holds {@code mods/}. */
public class Main {

    private static final Logger LOGGER = LogManager.getLogger("Minecraft");
    private static final String MOD_CLASS = "com.welvonia.WelvoNiaMod";
    private static final int SERVER_TICKS = 40;

    /**
     * Unlike the game's Main, which parses launch options and starts the client, this takes only
     * an optional spawn X and Z and runs 40 server ticks.
     */
    public static void main(String[] args) throws Exception {
        // 1. Vanilla content and one default resource pack for each mod file
        for (String name : new String[] {"stone", "grass", "dirt"}) {
            ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), new Block());
        }
        for (String name : new String[] {"stick", "apple"}) {
            ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), new Item());
        }
        for (String name : new String[] {"plains", "desert"}) {
            ForgeRegistries.BIOMES.register(new ResourceLocation("minecraft", name), new Biome());
        }
        File modsDir = new File("mods");
        modsDir.mkdirs();
        List<IResourcePack> packs = new ArrayList<>();
        File[] jars = modsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            packs.add(new FileResourcePack(jar));
        }
        new Minecraft(packs);

        // 2. Forge loads the mod and calls its event handlers, stage by stage
        Class<?> modClass = Class.forName(MOD_CLASS);
        // Only this one mod class is loaded, where Forge scans mods/ for every @Mod class.
        Mod mod = modClass.getAnnotation(Mod.class);
        Loader.instance().getActiveModList().add(new ModContainer(mod.modid(), mod.version()));
        Object modInstance = modClass.getConstructor().newInstance();
        Object[] stages = {
            new FMLPreInitializationEvent(LogManager.getLogger(mod.modid())),
            new FMLInitializationEvent(),
            new FMLPostInitializationEvent()
        };
        for (Object stage : stages) {
            for (Method handler : modClass.getMethods()) {
                if (handler.isAnnotationPresent(Mod.EventHandler.class)
                        && handler.getParameterTypes()[0].isInstance(stage)) {
                    handler.invoke(modInstance, stage);
                }
            }
        }

        // 3. The integrated server: its worlds load, then it ticks
        int spawnX = args.length >= 2 ? Integer.parseInt(args[0]) : 0;
        int spawnZ = args.length >= 2 ? Integer.parseInt(args[1]) : 0;
        WorldServer overworld = new WorldServer(new WorldProvider(0), new BlockPos(spawnX, spawnZ));
        WorldServer[] worlds = {
            overworld,
            new WorldServer(new WorldProvider(-1), new BlockPos(0, 0)),
            new WorldServer(new WorldProvider(1), new BlockPos(0, 0))
        };
        FMLCommonHandler.instance().handleServerAboutToStart(new MinecraftServer(worlds));
        for (WorldServer world : worlds) {
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
        }
        for (int tick = 0; tick < SERVER_TICKS; tick++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }

        // 4. What the server did
        LOGGER.info("Overworld loaded {} chunks around spawn ({}, {}) in {} ticks",
            overworld.getLoadedChunks().size(), spawnX, spawnZ, SERVER_TICKS);
    }
}
