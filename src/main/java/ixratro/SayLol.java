/*
 * Runs a Bukkit chat plugin where /lol broadcasts a configured message, random or chosen by index,
 * prefixed with the sender's name, to the console and to players holding lol.see. onCommand
 * dispatches on the first argument to the private helpers, which all read and write the
 * "messages", "prefix" and "cooldown-seconds" keys of the plugin config. Adds and deletes change
 * the list and save it, so list indices move after each change. A single lastTime field in epoch
 * seconds acts as one cooldown for all senders, and sendMsg is the only place that sets it.
 */
package ixratro;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * SayLol plugin for Bukkit
 */
public class SayLol extends JavaPlugin
{
	/**
	 * Shown by the about subcommand.
	 */
	public String version = "2.2";
	/**
	 * Epoch seconds of the last broadcast, shared by every sender; starting at 0 lets the first
	 * use pass the cooldown check.
	 */
	public long lastTime = 0;

	@Override
	public void onEnable()
	{
		getLogger().info("SayLol plugin is enabled!");

		//Make config
		File config = new File(this.getDataFolder(), "config.yml");
		// Defaults are registered only when no config file exists yet; copyDefaults and saveConfig
		// then write them to disk.
		if (!config.exists()) makeConfig();
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	@Override
	public void onDisable()
	{
		getLogger().info("SayLol plugin is disabled!");

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args)
	{
		if (cmd.getName().equalsIgnoreCase("lol"))
		{
			// Read on every command, so a changed cooldown takes effect after a reload without a
			// restart.
			int cooldown = getConfig().getInt("cooldown-seconds");
			if (args.length > 0)
			{
				// Each subcommand is matched case-sensitively together with its permission, so a
				// sender lacking the permission falls through to the "Unknown command" branch.
				if (args[0].equals("reload") && sender.hasPermission("lol.reload"))
				{
					reload(sender);
				}
				else if (args[0].equals("about")) about(sender);
				else if (args[0].equals("help") || args[0].equals("wut"))
				{
					help(sender);
				}
				else if (args[0].equals("add") && sender.hasPermission("lol.add"))
				{
					// With no text after "add" nothing is sent and the command still returns true.
					if (args.length > 1)
					{
						// Rejoins the words after "add" with single spaces; for example "/lol add
						// hello   world" gives args add, hello, world and stores "hello world".
						String[] msgArray = new String[args.length - 1];
						for (int i = 1; i < args.length; i++)
							msgArray[i - 1] = args[i];

						String msg = StringUtils.join(msgArray, " ");
						add(sender, msg);
						return true;
					}
				}
				else if (args[0].equals("list") && sender.hasPermission("lol.list"))
				{
					list(sender);
				}
				else if (args[0].equals("delete") && sender.hasPermission("lol.delete"))
				{
					if (args.length == 2)
					{
						// The catch covers any exception from parsing or from deletion.
						try
						{
							int id = Integer.parseInt(args[1]);
							delMessage(sender, id);
						}
						catch (Exception e)
						{
							sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
							sender.sendMessage(" §aSayLol§f: §c" + args[1] + " is not a number!");
							sender.sendMessage(" §aSayLol§f: §6Try running §b/lol list§6 before!");
						}

					}
					else
					{
						sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
						sender.sendMessage(" §aSayLol§f: §cSyntax error! §6Use §b/lol help§6!");
					}
				}
				else if (args[0].equals("id") && sender.hasPermission("lol.id") && sender.hasPermission("lol.use"))
				{
					// The check is strict: with lastTime 100 and cooldown 30, a call at second 130
					// is refused with 0 seconds left, and one at 131 passes.
					if (System.currentTimeMillis() / 1000 > this.lastTime + cooldown)
					{
						if (args.length == 2)
						{
							try
							{
								int id = Integer.parseInt(args[1]);
								// The catch below also handles any exception thrown while looking
								// up the index or broadcasting.
								sendMsg(this.parseMsg(sender, this.id(id)));
							}
							catch (Exception e)
							{
								sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
								sender.sendMessage(" §aSayLol§f: §c" + args[1] + " is not a number!");
								sender.sendMessage(" §aSayLol§f: §6Try running §b/lol list§6 before!");
							}
						}
						else
						{
							sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
							sender.sendMessage(" §aSayLol§f: §cSyntax error! §6Use §b/lol help§6!");
						}
					}
					else
					{
						// Same arithmetic as the check above, so at second 120 with lastTime 100
						// and cooldown 30 it reports 10.
						long timeLeft = this.lastTime + cooldown - (System.currentTimeMillis() / 1000);
						sender.sendMessage("§cYou can use SayLol again in §a" + timeLeft + " seconds!");
						getLogger().info("Player " + sender.getName() + " failed to run /lol: " + timeLeft + " cooldown seconds left!");

					}
				}
				else
				{
					sender.sendMessage(" §aSayLol§f: §6Unknown command! Use §b/lol help§6!");
				}
			}
			else
			{
				// With no arguments, the lol.use permission alone allows a random broadcast.
				if (sender.hasPermission("lol.use"))
				{
					if (System.currentTimeMillis() / 1000 > this.lastTime + cooldown)
					{
						sendMsg(this.parseMsg(sender, this.getRandomMsg()));
					}
					else
					{
						long timeLeft = this.lastTime + cooldown - (System.currentTimeMillis() / 1000);
						sender.sendMessage("§cYou can use SayLol again in §a" + timeLeft + " seconds!");
						getLogger().info("Player " + sender.getName() + " failed to run /lol: " + timeLeft + " cooldown seconds left!");

					}
				}
				else
				{
					sender.sendMessage(" §aSayLol§f: §6Unknown command! Use §b/lol help§6!");
				}
			}
			// Any /lol invocation counts as handled, so Bukkit never shows the usage text.
			return true;
		}
		return false;
	}

	private String parseMsg(CommandSender sender, String msg)
	{
		return getPrefix(sender) + msg;
	}

	private String getRandomMsg()
	{
		List<String> messages = getConfig().getStringList("messages");
		String rmsg;
		int total = messages.size();
		if (total > 0)
		{
			// Math.random() lies in [0,1), so with 3 messages the product lies in [0,3) and the
			// cast yields index 0, 1 or 2.
			int rn = (int) (Math.random() * total);
			rmsg = messages.get(rn);
		}
		else rmsg = "§4<no messages set>";
		return rmsg;
	}

	private String getPrefix(CommandSender sender)
	{
		// Every occurrence of %player% in the configured prefix becomes the sender's name.
		return getConfig().getString("prefix").replace("%player%", sender.getName());
	}

	/**
	 * Sends to the console first, then to each online player holding lol.see, and finally stamps
	 * lastTime in seconds, which restarts the cooldown for everyone.
	 */
	private void sendMsg(String msg)
	{
		getServer().getConsoleSender().sendMessage(msg);
		//Send message to all players with permission
		for (Player each: getServer().getOnlinePlayers())
		{
			if (each.hasPermission("lol.see"))
			{
				each.sendMessage(msg);
			}
		}

		//update cooldown
		this.lastTime = System.currentTimeMillis() / 1000;
	}

	//make initial config
	private void makeConfig()
	{
		List<String> messages = new ArrayList<String>();
		messages.add("message 1");
		messages.add("message 2");
		messages.add("message 3");
		// These values serve as defaults: the prefix holds the %player% placeholder and the
		// cooldown is 30 seconds.
		getConfig().addDefault("prefix", "§a%player% §6lol'd§f: §6");
		getConfig().addDefault("messages", messages);
		getConfig().addDefault("cooldown-seconds", 30);
	}

	private void addMessage(String msg)
	{
		// The list is modified and then written back with set, and saveConfig persists it
		// immediately.
		List<String> all = getConfig().getStringList("messages");
		all.add(msg);
		getConfig().set("messages", all);
		saveConfig();
	}

	private boolean delMessage(CommandSender sender, int id)
	{
		if (sender.hasPermission("lol.delete"))
		{
			List<String> all = getConfig().getStringList("messages");
			// Indices are zero-based like those printed by list, and removing one shifts every
			// later message down by one.
			if (id < all.size() && id >= 0)
			{
				all.remove(id);
				getConfig().set("messages", all);
				saveConfig();
				sender.sendMessage(" §6--------- §aSayLol delete§6 ---------");
				sender.sendMessage(" §aSayLol§f: §6message §8#" + id + " §6removed!");
				getLogger().info("Player " + sender.getName() + " removed message #" + id + " from SayLol messages!");
				return true;
			}
			else
			{
				sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
				sender.sendMessage(" §aSayLol§f: §c" + id + " is not a valid ID!");
				sender.sendMessage(" §aSayLol§f: §6Try running §b/lol list§6 before!");
				return false;

			}
		}
		else
		{
			return false;
		}
	}

	private String id(int id)
	{
		String msg;
		List<String> messages = getConfig().getStringList("messages");
		int total = messages.size();
		if (total > 0)
		{
			// The index is used without a bounds check against total.
			msg = messages.get(id);
		}
		else msg = "§4<no messages set>";
		return msg;
	}

	//reload
	private void reload(CommandSender sender)
	{
		// Rereads the file from disk, then writes it back.
		reloadConfig();
		saveConfig();
		sender.sendMessage(" §aSayLol§f: §6Config file reloaded!");
		getLogger().info("Player " + sender.getName() + " reloaded SayLol config!");
	}

	//help
	private void help(CommandSender sender)
	{
		String lol = " §b/lol ";
		sender.sendMessage(" §6--------- §aSayLol help §6 ---------");
		sender.sendMessage(lol + "  §6Say something funny!");
		sender.sendMessage(lol + "list" + "  §6Say something funny!");
		sender.sendMessage(lol + "id" + "  §6Tell an exact message");
		sender.sendMessage(lol + "add" + "  §6Add a message");
		sender.sendMessage(lol + "delete" + "  §6Delete a message");
		sender.sendMessage(lol + "reload" + "  §6Reloads the config file.");
		sender.sendMessage(lol + "about" + "  §6Shows some info about this Plugin");
	}

	//LIST
	//list SayLol messages
	private void list(CommandSender sender)
	{
		if (sender.hasPermission("lol.list"))
		{
			List<String> all = getConfig().getStringList("messages");
			sender.sendMessage(" §6--------- §aSayLol list §6 ---------");
			// Prints each message with its zero-based index, the value that the id and delete
			// subcommands expect.
			for (int i = 0; i < all.size(); i++)
			{
				String msg = all.get(i);
				sender.sendMessage(" §8[" + i + "]" + " §7§o" + msg);
			}
		}
	}

	//ADD SayLol message
	private void add(CommandSender sender, String msg)
	{
		// addMessage has already saved, so the reload that follows reads back the list including
		// the new message.
		addMessage(msg);
		//reload config
		reloadConfig();
		saveConfig();
		sender.sendMessage(" §6--------- §aSayLol §6 ---------");
		sender.sendMessage(" §aSayLol§f: §6Message added!");
		getLogger().info("Player " + sender.getName() + " added '" + msg + "' to SayLol messages!");
	}

	//about
	private void about(CommandSender sender)
	{
		sender.sendMessage(" §6-------- §6About §aSayLol §6--------");
		sender.sendMessage(" §aSayLol§b Version " + version);
		sender.sendMessage(" §bMade by plugindev aka examplecrafter");
	}
}
