/*
 * Drives the AntiPlayerVaultDupe plug-in through the stub server with one-line scripts, then
 * checks what each sender was sent and what config.yml holds. start builds a server over the
 * test's temporary folder and runs lines on it. run feeds more lines to that same server, so run,
 * got and config all need start first. Each script line is join, perm, fly, land, say, wait,
 * enable or disable; any other line runs as a console command.
 */
package net.velnera.antipvdupe;

import static org.junit.Assert.*;

import java.nio.file.*;

import org.bukkit.Bukkit;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CoreTest {
	static final String HELP = "§9§lAntiPlayerVaultDupe §e/antiplayervaultdupe [help|reload|bypass]";
	static final String DENY = "§cNo vaults in the air.";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Each start replaces it, and the stub constructor also points its static server here, so
	 * static server lookups follow the newest one.
	 */
	Bukkit server;

	void start(String... lines) throws Exception {
		server = new Bukkit(folder.getRoot());
		run(lines);
	}

	void run(String... lines) throws Exception {
		for (String line : lines) server.line(line);
	}

	String got(String name) {
		// Messages are joined with newlines, so a sender that got none gives an empty string; a
		// name that never joined throws NullPointerException.
		return String.join("\n", name.equals("CONSOLE") ? server.console.messages : server.online.get(name).messages);
	}

	String config(String from, String to) throws Exception {
		Path path = folder.getRoot().toPath().resolve("plugins/AntiPlayerVaultDupe/config.yml");
		// String.replace with two empty strings returns the text unchanged, so config("", "") just
		// reads the file back.
		String text = new String(Files.readAllBytes(path), "UTF-8").replace(from, to);
		Files.write(path, text.getBytes("UTF-8"));
		return text;
	}

	@Test
	public void startWritesDefaultConfigAndResetsLastLoad() throws Exception {
		start("wait 20");
		// The second server reuses the same folder: DO-NOT-TOUCH keeps the 1 saved after twenty
		// ticks, while LAST-LOAD starts again at 0.
		start();
		assertTrue(config("", "").contains("DO-NOT-TOUCH: 1\n  LAST-LOAD: 0"));
	}

	@Test
	public void withoutPlayerVaultsTellsPlayersAndDisables() throws Exception {
		// AntiPlayerVaultDupe is disabled first because the stub's setEnabled ignores an enable of
		// an already enabled plug-in, so only a fresh enable notices that PlayerVaults is gone.
		start("join Alice op", "join Bob", "disable PlayerVaults", "disable AntiPlayerVaultDupe", "enable AntiPlayerVaultDupe");
		String missing = "§7There is no §aPlayerVaults §7for the plugin to work.";
		assertEquals("§9§lAntiPlayerVaultDupe §cdisabling...\n" + missing, got("Alice"));
		assertEquals(missing, got("Bob"));
		assertFalse(Core.getPlugin(Core.class).isEnabled());
	}

	@Test
	public void counterSavesEveryTwentyTicks() throws Exception {
		start("wait 60");
		// Sixty ticks at one save per twenty ticks gives 3 in both values.
		assertTrue(config("", "").contains("DO-NOT-TOUCH: 3\n  LAST-LOAD: 3"));
	}

	@Test
	public void helpUsesTheLabelTyped() throws Exception {
		start("antiplayervaultdupe", "ANTIplayervaultdupe help");
		// The stub finds the command by its lowercased name, but the help line repeats the label
		// as typed; no argument and help print the same line.
		assertEquals(HELP + "\n" + HELP.replace("/anti", "/ANTI"), got("CONSOLE"));
	}

	@Test
	public void reloadReadsHandEditsAndKeepsOneListenerAndCounter() throws Exception {
		start("join Bob", "fly Bob 70");
		config("Reloaded.", "Edited.");
		// Bob is already in the air, so a single DENY after the reload shows the listener still
		// answers exactly once, and Edited. shows the reload reread the hand edit.
		run("antiplayervaultdupe rl", "wait 20", "say Bob /pv 1");
		assertEquals("§aEdited.", got("CONSOLE"));
		assertEquals(DENY, got("Bob"));
		assertTrue(config("", "").contains("LAST-LOAD: 1"));
	}

	@Test
	public void bypassFlipsOpsBypass() throws Exception {
		start("antiplayervaultdupe bypass");
		// OPs-Bypass starts true, and both bypass and opbypass flip it.
		assertTrue(config("", "").contains("OPs-Bypass: false"));
		run("antiplayervaultdupe opbypass");
		assertTrue(config("", "").contains("OPs-Bypass: true"));
		assertEquals("§cOPs bypass off.\n§aOPs bypass on.", got("CONSOLE"));
	}

	@Test
	public void guardsPermissionAndArguments() throws Exception {
		start("join Bob", "join Alice op", "say Bob /antiplayervaultdupe", "perm Bob antipvdupe.admin", "say Bob /antiplayervaultdupe",
				"say Alice /antiplayervaultdupe", "antiplayervaultdupe x", "antiplayervaultdupe a b");
		// Bob is refused until he gets antipvdupe.admin, and Alice passes because the stub grants
		// ops every node.
		assertEquals("§cNo permission.\n" + HELP, got("Bob"));
		assertEquals(HELP, got("Alice"));
		String usage = "\n§cUsage: /antiplayervaultdupe [help|reload|bypass]";
		// The console log ends with Alice's issued-command line, then one usage line for the
		// unknown x and one for the two arguments a b.
		assertTrue(got("CONSOLE").endsWith("/antiplayervaultdupe" + usage + usage));
	}

	@Test
	public void antiDupeStopsVaultCommandsOffTheGround() throws Exception {
		start("join Bob", "say Bob /pv 1", "fly Bob 70", "say Bob /pv 1", "fly Bob -5", "say Bob /pv 2",
				"say Bob /antiplayervaultdupe", "say Bob /spawn");
		// Denied commands never reach the console log; only the grounded /pv 1 and the two
		// non-vault commands do.
		assertEquals("/pv 1\n/antiplayervaultdupe\n/spawn", got("CONSOLE").replace("Bob issued server command: ", ""));
		// At y -5 the deny text says void instead of air. No plug-in owns /spawn, so the stub
		// answers Unknown command.
		assertEquals(DENY + "\n" + DENY.replace("air", "void") + "\n§cNo permission.\nUnknown command.", got("Bob"));
	}

	@Test
	public void bypassNodeAndOps() throws Exception {
		start("join Carol", "perm Carol antipvdupe.bypass", "fly Carol 70", "join Alice op", "fly Alice 70",
				"antiplayervaultdupe bypass", "say Carol /pv 1", "say Alice /pv 1");
		// replace switches every enabled: true in the file. Across all three rounds, Carol and
		// Alice must each be denied exactly once.
		config("enabled: true", "enabled: false");
		run("antiplayervaultdupe rl", "say Carol /pv 1", "say Alice /pv 1", "antiplayervaultdupe bypass", "say Alice /pv 1");
		assertEquals(DENY, got("Carol"));
		assertEquals(DENY, got("Alice"));
	}

	@Test
	public void statisticsGoToSampleAdminAfterHundredTicks() throws Exception {
		Files.write(folder.newFile("server.properties").toPath(), "server-ip=127.0.0.1\nserver-port=25570".getBytes());
		start("join SampleAdmin", "join Dave", "wait 99");
		assertEquals("", got("SampleAdmin"));
		// The report appears on tick 100, not tick 99, and goes only to SampleAdmin; 100 ticks at
		// 20 per second read as 00:00:05.
		run("wait 1");
		assertTrue(got("SampleAdmin").contains("§7Name: §eAntiPlayerVaultDupe §7- §6AntiPlayerVaultDupe\n§7Version: §e1.3 §7- §61.3\n"
				+ "§7Server IP: §3127.0.0.1:25570\n\n§7Time using: §c00:00:05\n§7Last Load: §c00:00:05"));
		assertEquals("", got("Dave"));
	}
}
