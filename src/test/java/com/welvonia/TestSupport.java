package com.welvonia;

import com.welvonia.util.StartupReporter;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

/** Helpers shared by the tests: log capture, the startup report, mod jars and clean folders. */
public final class TestSupport {

    private TestSupport() {}

    /** Captures the message of every line that any logger prints from now on. */
    public static StringWriter captureLog() {
        // The appender is never detached, so this writer keeps collecting for the rest of the run
        // and callers compare by offset. Only the message is kept, through the pattern %msg%n.
        StringWriter out = new StringWriter();
        attach(out);
        return out;
    }

    /** The startup report as {@link StartupReporter#printReport} prints it now. */
    public static String report() {
        StringWriter out = new StringWriter();
        // The appender is removed once the report is printed, so later log lines do not reach this
        // writer.
        Appender appender = attach(out);
        StartupReporter.printReport(LogManager.getLogger("report"));
        root().removeAppender(appender);
        return out.toString();
    }

    /** Writes a mod jar whose resource domains are {@code domains} (folders under assets/). */
    public static Path writeModJar(Path jar, String... domains) throws IOException {
        // The path is made absolute first because a bare file name has no parent, and
        // createDirectories would get null.
        Files.createDirectories(jar.toAbsolutePath().getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (String domain : domains) {
                // Each entry is empty because only its folder under assets/ names the domain. With
                // no domains the jar is an empty zip.
                zip.putNextEntry(new ZipEntry("assets/" + domain + "/lang/en_us.lang"));
                zip.closeEntry();
            }
        }
        return jar;
    }

    /**
     * A path that does not exist is left alone. Files that cannot be deleted are skipped silently.
     */
    public static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                // Reverse order deletes children before their parent, so each folder is empty when
                // its turn comes.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    private static Appender attach(StringWriter out) {
        // The nanoTime suffix gives each attached appender its own name.
        Appender appender = WriterAppender.newBuilder()
            .setName("capture-" + System.nanoTime())
            .setTarget(out)
            .setLayout(PatternLayout.newBuilder().withPattern("%msg%n").build())
            .build();
        appender.start();
        root().addAppender(appender);
        return appender;
    }

    private static Logger root() {
        // The cast holds only when log4j-core is the logging backend.
        return ((LoggerContext) LogManager.getContext(false)).getRootLogger();
    }
}
