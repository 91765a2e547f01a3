// Stand-in for Minecraft 1.12.2 / Forge, which cannot be had here: only what Blacklight Loader and the start call.
package net.minecraft.client.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

/** A resource pack over a mod's jar: its domains are the folders under assets/. */
public class FileResourcePack implements IResourcePack {

    private static final String ASSETS = "assets/";

    private final File file;

    public FileResourcePack(File file) {
        this.file = file;
    }

    @Override
    public Set<String> func_110587_b() {
        Set<String> domains = new TreeSet<>();
        try (ZipFile zip = new ZipFile(file)) {
            zip.stream().map(entry -> entry.getName()).filter(name -> name.startsWith(ASSETS)).forEach(name -> {
                int end = name.indexOf('/', ASSETS.length());
                if (end > ASSETS.length()) {
                    domains.add(name.substring(ASSETS.length(), end));
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read resource pack " + file, e);
        }
        return Collections.unmodifiableSet(domains);
    }

    @Override
    public String func_130077_b() {
        return file.getName();
    }
}
