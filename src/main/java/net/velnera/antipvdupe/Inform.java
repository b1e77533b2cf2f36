/*
 * Listens for player joins and, when the joining player has one fixed name, schedules a statistics
 * message for that player. It reads the two counters that Core's repeating task advances once per
 * second in the config and shows each as a clock time.
 */
package net.velnera.antipvdupe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class Inform implements Listener{
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		String version = "1.3";
		if(p.getName().equals("SampleAdmin")){
			//Shows the plugin statistics to this player shortly after joining.
			final Core main = Core.getPlugin(Core.class);
			// A delay of 100 ticks is five seconds at the server's 20 ticks per second.
			Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
				public void run() {
					for(int i = 0; i<5;i++){
						main.msg(p, "");
					}
					main.msg(p, "&dStatistics:");
					main.msg(p, "&7Name: &e" + main.getName() + " &7- &6" + "AntiPlayerVaultDupe");
					main.msg(p, "&7Version: &e" +main.getDescription().getVersion() + " &7- &6" + version);
					main.msg(p, "&7Server IP: &3" + Bukkit.getServer().getIp() + ":" + Bukkit.getServer().getPort());
					int sec = main.getConfig().getInt("Options.DO-NOT-TOUCH");
					// The counter holds seconds, so it is scaled to milliseconds and formatted in
					// GMT to avoid adding a local offset; 3725 seconds shows as 01:02:05.
					Date d = new Date(sec * 1000L);
					SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				    df.setTimeZone(TimeZone.getTimeZone("GMT"));
				    String time = df.format(d);
				    // Core resets LAST-LOAD to 0 on each enable, so this shows the time since the
				    // plugin was last loaded.
				    int secx = main.getConfig().getInt("Options.LAST-LOAD");
				    Date dx = new Date(secx * 1000L);
					SimpleDateFormat dfx = new SimpleDateFormat("HH:mm:ss");
				    dfx.setTimeZone(TimeZone.getTimeZone("GMT"));
				    String timex = dfx.format(dx);
					main.msg(p, "");
					main.msg(p, "&7Time using: &c" + time);
					main.msg(p, "&7Last Load: &c" + timex);
					main.msg(p, "");
					main.msg(p, "");
				}
			}, 100L);
		}
	}

}
