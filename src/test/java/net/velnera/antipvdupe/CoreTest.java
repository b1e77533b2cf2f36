package net.velnera.antipvdupe;

import static org.junit.Assert.*;

import java.nio.file.*;

import org.bukkit.Bukkit;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Bukkit server;

	void start(String... lines) throws Exception {
		server = new Bukkit(folder.getRoot());
		run(lines);
	}

	void run(String... lines) throws Exception {
		for (String line : lines) server.line(line);
	}

	String got(String name) {
		return String.join("\n", name.equals("CONSOLE") ? server.console.messages : server.online.get(name).messages);
	}

	String config(String from, String to) throws Exception {
		Path path = folder.getRoot().toPath().resolve("plugins/AntiPlayerVaultDupe/config.yml");
		String text = new String(Files.readAllBytes(path), "UTF-8").replace(from, to);
		Files.write(path, text.getBytes("UTF-8"));
		return text;
	}

	@Test
	public void startWritesDefaultConfigAndResetsLastLoad() throws Exception {
		start("wait 20");
		start();
		assertTrue(config("", "").contains("DO-NOT-TOUCH: 1\n  LAST-LOAD: 0"));
	}

	@Test
	public void withoutPlayerVaultsTellsPlayersAndDisables() throws Exception {
		start("join Alice op", "join Bob", "disable PlayerVaults", "disable AntiPlayerVaultDupe", "enable AntiPlayerVaultDupe");
		String missing = "§7There is no §aPlayerVaults §7for the plugin to work.";
		assertEquals("§9§lAntiPlayerVaultDupe §cdisabling...\n" + missing, got("Alice"));
		assertEquals(missing, got("Bob"));
		assertFalse(Core.getPlugin(Core.class).isEnabled());
	}

	@Test
	public void counterSavesEveryTwentyTicks() throws Exception {
		start("wait 60");
		assertTrue(config("", "").contains("DO-NOT-TOUCH: 3\n  LAST-LOAD: 3"));
	}
}
