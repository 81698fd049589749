/*
 * Checks the extension loader and the public API as seen from other plugins. The first test
 * compiles two small classes with the system Java compiler, packs them into jars in the extensions
 * folder and reads the start and stop logs. The second registers a listener under a second plugin
 * and checks that report creation and the cleanup's status change both reach it. It also checks
 * that getOpenReports answers through a callback.
 */
package me.ug88.playerreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import me.ug88.playerreports.api.PlayerReportsAPI;
import me.ug88.playerreports.api.events.ReportCreatedEvent;
import me.ug88.playerreports.api.events.ReportStatusChangedEvent;
import me.ug88.playerreports.objects.Report;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class ExtensionApiTest extends ServerTest {

    @Test
    void extensionJarsLoadAtStartAndDisableAtStopSkippingBadOnes() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/ext"));
        Files.writeString(src.resolve("Hello.java"), "package ext;\n"
                + "public class Hello extends me.ug88.playerreports.api.Extension {\n"
                + "    public void onEnable() { getPlugin().getLogger().info(getName() + \" on\"); }\n"
                + "    public void onDisable() { getPlugin().getLogger().info(getName() + \" off\"); }\n}\n");
        Files.writeString(src.resolve("Plain.java"), "package ext;\npublic class Plain {}\n");
        Path classes = dir.resolve("classes");
        // The test's own class path lets Hello compile against Extension; a return of 0 means both
        // files compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
                "-d", classes.toString(), src.resolve("Hello.java").toString(), src.resolve("Plain.java").toString()));
        Files.createDirectories(data().resolve("extensions"));
        // Three cases: a jar with no extension.yml, one with a valid main class, and one whose
        // main class does not extend Extension.
        jar("a-bare.jar", null, classes, "Hello");
        jar("b-hello.jar", "main: ext.Hello\nname: Greeter\n", classes, "Hello");
        jar("c-plain.jar", "main: ext.Plain\nname: Plain\n", classes, "Plain");

        String out = start();
        assertTrue(out.contains("[log] [PlayerReports] WARNING: Jar a-bare.jar does not contain extension.yml. Skipping."), out);
        // The name logged by Hello comes from the name key in extension.yml, not from the class
        // name, and onEnable runs before the loaded line is logged.
        assertTrue(out.contains("[log] [PlayerReports] Greeter on\n[log] [PlayerReports] Loaded extension: Greeter"), out);
        assertTrue(out.contains("[log] [PlayerReports] WARNING: Main class ext.Plain does not extend Extension. Skipping."), out);
        // Stopping the server calls onDisable of the loaded extension.
        assertTrue(server.stop().contains("[log] [PlayerReports] Greeter off"));
    }

    /**
     * Writes extension.yml only when yml is not null, then the compiled class under the same ext/
     * path it has in classes, so the entry path matches the class name given in main.
     */
    private void jar(String name, String yml, Path classes, String className) throws IOException {
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(data().resolve("extensions").resolve(name)))) {
            if (yml != null) {
                jar.putNextEntry(new JarEntry("extension.yml"));
                jar.write(yml.getBytes(StandardCharsets.UTF_8));
            }
            jar.putNextEntry(new JarEntry("ext/" + className + ".class"));
            jar.write(Files.readAllBytes(classes.resolve("ext/" + className + ".class")));
        }
    }

    /** A listener of another plug-in. */
    public static class Watcher implements Listener {
        /**
         * A CopyOnWriteArrayList, so the handlers' appends and the test's reads need no lock.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @EventHandler
        public void onCreated(ReportCreatedEvent event) {
            // Records the reported name and the reason, giving entries such as "created Bob Fly".
            seen.add("created " + event.getReport().getReportedName() + " " + event.getReport().getReason());
        }

        @EventHandler
        public void onStatus(ReportStatusChangedEvent event) {
            // Records the reason and both statuses, such as "Fly OPEN -> CLOSED".
            seen.add(event.getReport().getReason() + " " + event.getOldStatus() + " -> " + event.getNewStatus());
        }
    }

    @Test
    void otherPluginSeesReportEventsAndTheApiGivesOpenReports() throws Exception {
        start("Watcher");
        Watcher watcher = new Watcher();
        // The listener is registered under the Watcher plugin started with the server, as a
        // separate plugin would do.
        Bukkit.getPluginManager().registerEvents(watcher, Bukkit.getPluginManager().getPlugin("Watcher"));
        run("join Alex", "join Bob", "join Carl", "Alex: /report Bob hacking:Fly", "Carl: /report Bob spam:Caps");
        // Creation events arrive in the order the reports were filed.
        assertEquals(List.of("created Bob Fly", "created Bob Caps"), watcher.seen);
        assertEquals(List.of("Caps", "Fly"), openReasons());

        // The cleanup (first run after 5 minutes) closes the report made 13 hours ago.
        execute("UPDATE pr_reports SET created_at = ? WHERE reason = 'Fly'", System.currentTimeMillis() - 13 * 3600_000L);
        assertTrue(run("tick 6000").contains("Automated cleanup: Closed 1 expired reports"));
        assertEquals(List.of("created Bob Fly", "created Bob Caps", "Fly OPEN -> CLOSED"), watcher.seen);
        assertEquals(List.of("Caps"), openReasons());
    }

    private List<String> openReasons() throws Exception {
        // getOpenReports delivers its list through a callback, and the future turns that into a
        // value the test can wait for.
        CompletableFuture<List<Report>> reports = new CompletableFuture<>();
        PlayerReportsAPI.getInstance().getOpenReports(reports::complete);
        run(""); // the stand-in starts queued async work when it settles
        // Sorted so the check does not depend on the order the query returns; the 10-second limit
        // fails the test instead of letting it hang.
        return reports.get(10, TimeUnit.SECONDS).stream().map(Report::getReason).sorted().toList();
    }
}
