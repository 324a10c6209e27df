package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API, not the real one: the server a plug-in runs in
 */
public interface Server
{
	ConsoleCommandSender getConsoleSender();

	Collection<? extends Player> getOnlinePlayers();
}
