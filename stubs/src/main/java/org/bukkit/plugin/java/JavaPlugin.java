// Stand-in for Bukkit's JavaPlugin, its description and config; as a main class, for PlayerVaults.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
	private static final Map<Class<?>, JavaPlugin> instances = new HashMap<>();
	public Map<String, Object> yml;
	public URL source;
	public File dataFolder;
	private boolean enabled;
	private Config config;

	public JavaPlugin() { instances.put(getClass(), this); }

	/**
	 * Gives null for a class never constructed, where Bukkit's getPlugin throws.
	 */
	public static <T extends JavaPlugin> T getPlugin(Class<T> main) { return main.cast(instances.get(main)); }

	public void onEnable() {}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

	public String getName() { return (String) yml.get("name"); }

	/**
	 * The plug-in serves as its own description here, where Bukkit returns a
	 * PluginDescriptionFile.
	 */
	public JavaPlugin getDescription() { return this; }

	public String getVersion() { return String.valueOf(yml.get("version")); }

	public boolean isEnabled() { return enabled; }

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		// Disabling calls no onDisable here, unlike Bukkit's JavaPlugin, which does.
		if (enabled) onEnable();
	}

	private File file() { return new File(dataFolder, "config.yml"); }

	public Config getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = new Config();
		try (Reader in = new FileReader(file())) {
			config.root = new Yaml().load(in);
		} catch (IOException e) {}
	}

	public void saveConfig() {
		// A failed write escapes as UncheckedIOException here, whereas Bukkit's saveConfig logs it
		// instead.
		try (Writer out = new FileWriter(file())) {
			new Yaml().dump(getConfig().root, out);
		} catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public void saveDefaultConfig() {
		dataFolder.mkdirs();
		if (!file().exists()) try (InputStream in = new URL(source, "config.yml").openStream()) {
			Files.copy(in, file().toPath());
		} catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public static class Config {
		private Map<String, Object> root;

		private Object get(String path) {
			Object value = root;
			for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
			return value;
		}

		@SuppressWarnings("unchecked")
		public void set(String path, Object value) {
			String[] keys = path.split("\\.");
			Map<String, Object> map = root;
			for (int i = 0; i < keys.length - 1; i++) map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
			map.put(keys[keys.length - 1], value);
		}

		public List<String> getStringList(String path) {
			List<String> list = new ArrayList<>();
			Object value = get(path);
			if (value instanceof List) for (Object item : (List<?>) value) list.add(String.valueOf(item));
			return list;
		}

		public int getInt(String path) {
			Object value = get(path);
			return value instanceof Number ? ((Number) value).intValue() : 0;
		}

		public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }
	}
}
