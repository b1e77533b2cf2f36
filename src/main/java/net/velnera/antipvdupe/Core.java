package net.velnera.antipvdupe;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin implements Listener{
	
	ArrayList<String> helparr = new ArrayList<String>();
	ArrayList<String> usage = new ArrayList<String>();
	/**
	 * onEnable - The method used when the plugin enables. 
	 */
	public void onEnable(){
		//Checks if the server is using PlayerVaults
		if(Bukkit.getPluginManager().getPlugin("PlayerVaults") == null || Bukkit.getPluginManager().getPlugin("PlayerVaults").isEnabled() == false){
			// Every online player gets the missing-PlayerVaults notice. Ops also get the disabling
			// line.
			for(Player p : Bukkit.getOnlinePlayers()){
				if(p.isOp()){
					msg(p, "&9&lAntiPlayerVaultDupe &cdisabling...");
				}
				msg(p, "&7There is no &aPlayerVaults &7for the plugin to work.");
			}
			Bukkit.getPluginManager().disablePlugin(this);
			//if the server is not using PlayerVaults, disable AntiPlayerVaultDupe.
			return;
		}
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		//Registers all the events need for AntiPlayerVaultDupe
		Bukkit.getServer().getPluginManager().registerEvents(new Inform(), this);
		//Registers the inform class to the server
		saveDefaultConfig();
		//Saves the config file if there isn't one.
		if(helparr.isEmpty() == false){helparr.clear();}
		for(String help : getConfig().getStringList("Messages.Help")){
			helparr.add(help);
		}
		if(usage.isEmpty() == false){usage.clear();}
		for(String usagex : getConfig().getStringList("Messages.Usage")){
			usage.add(usagex);
		}
		if(allowed.isEmpty() == false){allowed.clear();}
		// ^^ removes all objects, used for permission check.
		// Resets the last load counter
		getConfig().set("Options.LAST-LOAD", 0);
		saveConfig();
		// The task runs every 20 ticks, about one second at normal speed. Each run writes the
		// config to disk twice.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {public void run() {
			// ^^ used for the Inform class ^^
			int donot = getConfig().getInt("Options.DO-NOT-TOUCH");
			getConfig().set("Options.DO-NOT-TOUCH", donot+1);
			saveConfig();
			// ^^ Counts the seconds the plugin has been running, the task repeats every 20 ticks.
			int lastLoad = getConfig().getInt("Options.LAST-LOAD");
			getConfig().set("Options.LAST-LOAD", lastLoad+1);
			saveConfig();
			// ^^ Used to calculate when the plugin was last loaded.
		}}, 0, 20);
	}
	/**
	 * Reads args[0] with no length check, so callers must first make sure args is non-empty.
	 */
	private boolean equals(String[] args, String cmd){
		if(args[0].equalsIgnoreCase(cmd)){return true;}
		return false;
	}
	
	HashMap<CommandSender, Boolean> allowed = new HashMap<CommandSender, Boolean>();
	HashMap<CommandSender, Boolean> bypass = new HashMap<CommandSender, Boolean>();
	public boolean onCommand(CommandSender sender, Command command, String label,
			String[] args) {
		if(command.getName().equalsIgnoreCase("antiplayervaultdupe")){
			if(allowed.isEmpty() == false){allowed.clear();}
			for(String perm : getConfig().getStringList("Options.Permissions")){
				if(sender.hasPermission(perm) || sender.isOp()){
					if(allowed.containsKey(sender) == true){
						allowed.remove(sender);
						allowed.put(sender, true);
					}
					break;
				}
				if(allowed.containsKey(sender) == false){
					allowed.put(sender, false);
				}
			}
			// A sender with no map entry is let through. Only a stored false denies.
			if(allowed.containsKey(sender) && allowed.get(sender) == false){
				for(String x : getConfig().getStringList("Messages.No-Permission")){
					msg(sender, x);
				}
				return true;
			}
			// This has to stay ahead of the sub-command checks, because equals() reads args[0].
			if(args.length == 0){
				for(String x : helparr){
					msg(sender, x.replace("{cmd}", label));
				}
				return true;
			}
			if(args.length > 1){
				for(String x : usage){
					msg(sender, x);
				}
				return true;
			}
			if(equals(args, "reload") || equals(args, "rl")){
				reloadConfig();
				// Disabling and re-enabling runs onEnable again on this same instance. That
				// reloads the help and usage lists, resets LAST-LOAD and schedules a new counter
				// task.
				Bukkit.getPluginManager().disablePlugin(this);
				Bukkit.getPluginManager().enablePlugin(this);
				for(String reload : getConfig().getStringList("Messages.Reload")){
					msg(sender, reload);
				}
				return true;
			}
			if(equals(args, "opbypass") || equals(args, "bypass")){
				boolean bp = getConfig().getBoolean("Options.OPs-Bypass");
				String bpm = "Options.OPs-Bypass";
				if(bp == true){
					getConfig().set(bpm, false);
					saveConfig();
					for(String disabled : getConfig().getStringList("Messages.Bypass-Disabled")){
						msg(sender, disabled);
					}
					return true;
				}
				getConfig().set(bpm, true);
				saveConfig();
				for(String enabled : getConfig().getStringList("Messages.Bypass-Enabled")){
					msg(sender, enabled);
				}
				return true;
			}
			if(equals(args, "help")){
				for(String x : helparr){
					msg(sender, x.replace("{cmd}", label));
				}
				return true;
			}
			for(String x : usage){
				msg(sender, x);
			}
		}
		return true;
	}
	
	/**
	 * onCmd - Cancels PlayerVaults commands used while the player is not on the ground.
	 * @param e - The command event of the player.
	 */
	@EventHandler
	public void onCmd(PlayerCommandPreprocessEvent e){
		// Only the command name is kept, for example "/pv 1" becomes "pv".
		String cmd = e.getMessage().split(" ")[0].replace("/", "");
		Player p = e.getPlayer();
		try{
		// Bukkit returns null for commands that are not plugin commands. The resulting exception
		// is caught below and the command passes unchanged.
		String plugin = Bukkit.getPluginCommand(cmd).getPlugin().getName();
		// Checks The Bypass Permission
		if(getConfig().getBoolean("Options.Bypass.enabled") == true){
			if(getConfig().getBoolean("Options.OPs-Bypass") && p.isOp()){
				return;
			}
			if(bypass.isEmpty() == false){bypass.clear();}
			for(String perm : getConfig().getStringList("Options.Bypass.Bypass-Permissions")){
				// Ops count as holding a bypass permission even when OPs-Bypass is off.
				if(p.hasPermission(perm) || p.isOp()){
					bypass.remove(p);
					bypass.put(p, true);
					break;
				}
				if(bypass.containsKey(p) == false){
					bypass.put(p, false);
				}
			}
			if(bypass.containsKey(p) && bypass.get(p) == true){
				return;
			}
		}
		// ^^ Method that checks bypass permission
		if(p.isOnGround()){
			return;
		}
		if(plugin.equalsIgnoreCase("PlayerVaults")){
			// This repeats the op check for when the bypass section is disabled.
			if(p.isOp() == true && getConfig().getBoolean("Options.OPs-Bypass")){
				return;
			}
			// At Y 0 or below the void message is sent instead.
			if(!(p.getLocation().getY() > 0.0)){
				for(String air : getConfig().getStringList("Messages.Deny-Void")){
					msg(p, air);
				}
			} else{
				for(String air : getConfig().getStringList("Messages.Deny")){
					msg(p, air);
				}
			}
			// The command is cancelled only for PlayerVaults commands.
			e.setCancelled(true);
		}
		}catch(NullPointerException e1){}
	}

	/**
	 * Translates the & color codes and sends the message to the player.
	 */
	public void msg(Player p, String s){
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
	}
	public void msg(CommandSender p, String s){
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
	}
}
