package org.bukkit.command;

/**
 * Stand-in for the Bukkit API, not the real one: the server's console
 */
public interface ConsoleCommandSender extends CommandSender
{
}
