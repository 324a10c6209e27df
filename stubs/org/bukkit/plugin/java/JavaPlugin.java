package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for the Bukkit API, not the real one: the base of a plug-in, handed its server, data
 * folder and logger by the server that loads it
 */
public abstract class JavaPlugin
{
	private Server server;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;

	//called by the server before onEnable
	public final void init(Server server, File dataFolder, Logger logger)
	{
		this.server = server;
		this.dataFolder = dataFolder;
		this.logger = logger;
		this.config = new FileConfiguration(new File(dataFolder, "config.yml"));
		reloadConfig();
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		return false;
	}

	public Server getServer()
	{
		return server;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public FileConfiguration getConfig()
	{
		return config;
	}

	public void saveConfig()
	{
		try
		{
			config.save();
		}
		catch (IOException e)
		{
			logger.severe("Could not save config.yml: " + e);
		}
	}

	public void reloadConfig()
	{
		try
		{
			config.load();
		}
		catch (IOException e)
		{
			logger.severe("Could not load config.yml: " + e);
		}
	}
}
