// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	/**
	 * A new player starts on the ground at y 64 here, whereas Bukkit reads both from the world.
	 */
	public boolean onGround = true;
	public double y = 64;

	public Player(String name, boolean op) { super(name, op); }

	public boolean isOnGround() { return onGround; }

	public Location getLocation() { return new Location(y); }
}
