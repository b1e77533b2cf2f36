// Stand-in for the Bukkit server, its plugin manager and tick-driven scheduler, with a console.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Bukkit {
	static Bukkit server;
	public final Map<String, Player> online = new LinkedHashMap<>();
	public final CommandSender console = new CommandSender("CONSOLE", true);
	final Properties properties = new Properties();
	final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	final Map<String, Command> commands = new HashMap<>();
	/** {plugin, listener, method} for handlers, {plugin, runnable, {next tick, period}} for tasks. */
	final List<Object[]> handlers = new ArrayList<>(), tasks = new ArrayList<>();
	long tick;

	/** Loads each plugin.yml on the class path and enables the plug-ins, softdepends first. */
	public Bukkit(File folder) throws Exception {
		server = this;
		File file = new File(folder, "server.properties");
		if (file.exists()) try (Reader in = new FileReader(file)) { properties.load(in); }
		// Plug-ins come from every plugin.yml on the class path, whereas Bukkit loads them from
		// jar files in the plugins folder.
		for (URL url : Collections.list(Bukkit.class.getClassLoader().getResources("plugin.yml"))) {
			Map<String, Object> yml = new Yaml().load(url.openStream());
			JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).newInstance();
			plugin.yml = yml;
			plugin.source = url;
			plugin.dataFolder = new File(folder, "plugins/" + plugin.getName());
			plugins.put(plugin.getName(), plugin);
			for (Object name : ((Map<?, ?>) yml.get("commands")).keySet()) commands.put((String) name, new Command((String) name, plugin));
		}
		for (JavaPlugin plugin : plugins.values()) start(plugin);
	}

	private void start(JavaPlugin plugin) {
		for (Object name : (List<?>) plugin.yml.getOrDefault("softdepend", Collections.emptyList())) {
			if (plugins.containsKey(name)) start(plugins.get(name));
		}
		enablePlugin(plugin);
	}

	public static void main(String[] args) throws Exception {
		Bukkit server = new Bukkit(new File("."));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) server.line(in.nextLine());
	}

	public void line(String line) throws Exception {
		String[] a = line.split(" ", 3);
		Player player = online.get(a.length > 1 ? a[1] : "");
		switch (a[0]) {
		case "join":
			online.put(a[1], player = new Player(a[1], line.endsWith(" op")));
			call(new PlayerJoinEvent(player));
			break;
		case "perm": player.permissions.add(a[2]); break;
		case "fly":
			player.y = Double.parseDouble(a[2]);
			player.onGround = false;
			break;
		case "land": player.onGround = true; break;
		case "say":
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, a[2]);
			call(event);
			if (event.isCancelled()) break;
			console.sendMessage(a[1] + " issued server command: " + a[2]);
			// Runs the command exactly as typed, whereas Bukkit dispatches the event's message,
			// which handlers may have changed.
			dispatch(player, a[2].substring(1));
			break;
		case "wait":
			for (int i = Integer.parseInt(a[1]); i > 0; i--) tick();
			break;
		case "disable": disablePlugin(plugins.get(a[1])); break;
		case "enable": enablePlugin(plugins.get(a[1])); break;
		default: dispatch(console, line);
		}
	}

	private void dispatch(CommandSender sender, String line) {
		String[] args = line.split(" ");
		Command command = getPluginCommand(args[0]);
		// A disabled plug-in's command is silently dropped here and onCommand's result is ignored.
		// Bukkit throws for a disabled plug-in and sends the usage message when onCommand returns
		// false.
		if (command == null) sender.sendMessage("Unknown command.");
		else if (command.getPlugin().isEnabled()) command.getPlugin().onCommand(sender, command, args[0], Arrays.copyOfRange(args, 1, args.length));
	}

	private void call(Object event) throws Exception {
		for (Object[] handler : new ArrayList<>(handlers)) {
			Method method = (Method) handler[2];
			if (method.getParameterTypes()[0] == event.getClass()) method.invoke(handler[1], event);
		}
	}

	private void tick() {
		tick++;
		for (Object[] task : new ArrayList<>(tasks)) {
			long[] when = (long[]) task[2];
			if (when[0] != tick) continue;
			((Runnable) task[1]).run();
			when[0] += when[1];
			if (when[1] == 0) tasks.remove(task);
		}
	}

	/**
	 * All three getters return this one object, whereas Bukkit returns a separate server, plug-in
	 * manager and scheduler.
	 */
	public static Bukkit getServer() { return server; }

	public static Bukkit getPluginManager() { return server; }

	public static Bukkit getScheduler() { return server; }

	public static Collection<Player> getOnlinePlayers() { return server.online.values(); }

	public static Command getPluginCommand(String name) { return server.commands.get(name.toLowerCase()); }

	public String getIp() { return properties.getProperty("server-ip", ""); }

	public int getPort() { return Integer.parseInt(properties.getProperty("server-port", "25565")); }

	public JavaPlugin getPlugin(String name) { return plugins.get(name); }

	public void enablePlugin(JavaPlugin plugin) { plugin.setEnabled(true); }

	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
		handlers.removeIf(handler -> handler[0] == plugin);
		tasks.removeIf(task -> task[0] == plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[] {plugin, listener, method});
		}
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable run, long delay, long period) {
		tasks.add(new Object[] {plugin, run, new long[] {tick + Math.max(1, delay), period}});
		return tasks.size();
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable run, long delay) {
		return scheduleSyncRepeatingTask(plugin, run, delay, 0);
	}
}
