// Stand-in for Bukkit's CommandSender; it keeps what it is sent for tests.
package org.bukkit.command;

import java.util.*;

public class CommandSender {
	public final Set<String> permissions = new HashSet<>();
	public final List<String> messages = new ArrayList<>();
	private final String name;
	private final boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() { return name; }

	public boolean isOp() { return op; }

	/** Bukkit's default for a node that no plug-in declares. */
	public boolean hasPermission(String node) { return op || permissions.contains(node); }

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + message);
	}
}
