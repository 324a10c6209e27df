package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server, not a real one: loads the plug-in that plugin.yml names, runs the
 * lines typed on its console ("lol help" as the console, "@alice lol" as the player alice) and
 * prints what is sent and logged
 */
public class StandInServer implements Server
{
	private final PrintStream out;
	private final Map<String, Object> description;
	private final JavaPlugin plugin;
	private final Sender console = new Sender("CONSOLE", null);
	private final Map<String, Sender> players = new LinkedHashMap<String, Sender>();

	//load and enable the plug-in, with a player online for each name
	@SuppressWarnings("unchecked")
	public StandInServer(File folder, final PrintStream out, String... names) throws Exception
	{
		this.out = out;
		description = new Yaml().load(new InputStreamReader(
				getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
		// Players are no operators: they hold just the permissions given to everyone.
		Set<String> everyone = new HashSet<String>();
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		for (Map.Entry<String, Map<String, Object>> each: permissions.entrySet())
		{
			if (Boolean.TRUE.equals(each.getValue().get("default"))) everyone.add(each.getKey());
		}
		for (String name: names)
			players.put(name, new Sender(name, everyone));

		String name = (String) description.get("name");
		Logger logger = new Logger(name, null)
		{
			@Override
			public void log(LogRecord record)
			{
				out.println("[" + getName() + "] " + record.getMessage());
			}
		};
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, new File(folder, "plugins/" + name), logger);
		plugin.onEnable();
	}

	//run one console line
	public void run(String line)
	{
		String[] words = line.trim().split("\\s+");
		Sender sender = console;
		int first = 0;
		if (words[0].startsWith("@"))
		{
			sender = players.get(words[0].substring(1));
			first = 1;
		}
		String label = first < words.length ? words[first].replaceFirst("^/", "") : "";
		if (sender == null)
		{
			out.println("No player " + words[0].substring(1) + " is online.");
		}
		else if (!((Map<?, ?>) description.get("commands")).containsKey(label))
		{
			out.println("Unknown command: " + label);
		}
		else
		{
			plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, first + 1, words.length));
		}
	}

	public void disable()
	{
		plugin.onDisable();
	}

	@Override
	public ConsoleCommandSender getConsoleSender()
	{
		return console;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers()
	{
		return players.values();
	}

	//the console, holding every permission, or a player holding the given ones
	private class Sender implements ConsoleCommandSender, Player
	{
		private final String name;
		private final Set<String> permissions;

		Sender(String name, Set<String> permissions)
		{
			this.name = name;
			this.permissions = permissions;
		}

		@Override
		public void sendMessage(String message)
		{
			out.println(permissions == null ? message : "[" + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String permission)
		{
			return permissions == null || permissions.contains(permission);
		}

		@Override
		public String getName()
		{
			return name;
		}
	}

	//start with the players named, run standard input, then disable
	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer(new File("."), System.out, args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine())
			server.run(line);
		server.disable();
	}
}
