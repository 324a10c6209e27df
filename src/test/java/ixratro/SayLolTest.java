/*
 * Drives the SayLol plug-in through StandInServer by typing console lines, then checks both the
 * printed output and the config.yml left on disk. Each test gets a fresh temporary folder. run()
 * starts the server on its first call, so a test that writes a config before that call has the
 * plug-in load it at enable. All output goes into one buffer, which run clears before each batch,
 * so a result holds only that batch's lines.
 */
package ixratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/**
 * Each job run through the stand-in server, which loads SayLol from plugin.yml
 */
public class SayLolTest
{
	/**
	 * The default prefix as the console sees it: the test of the first start turns CONSOLE back
	 * into %player% to match the saved default.
	 */
	private static final String PREFIX = "§aCONSOLE §6lol'd§f: §6";
	/**
	 * The reply to an unknown subcommand. The console gets it bare, and a player gets it behind a
	 * "[name] " tag.
	 */
	private static final String UNKNOWN = " §aSayLol§f: §6Unknown command! Use §b/lol help§6!";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The server's PrintStream writes here with autoflush on, so each println can be read at once.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	private File config()
	{
		return new File(folder.getRoot(), "plugins/SayLol/config.yml");
	}

	private void writeConfig(String yaml) throws Exception
	{
		config().getParentFile().mkdirs();
		Files.write(config().toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, Object> readConfig() throws Exception
	{
		return new Yaml().load(new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8));
	}

	//start the server if needed, run the lines and give what they printed
	private String run(String... lines) throws Exception
	{
		// Built once per test with alice and bob online. Later calls reuse the same plug-in, and
		// with it any cooldown already running.
		if (server == null) server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"), "alice", "bob");
		// Drops the enable log and any earlier output.
		out.reset();
		for (String line: lines)
			server.run(line);
		return out.toString("UTF-8");
	}

	//what the console, alice and bob see of one broadcast
	private static String broadcast(String msg)
	{
		// For example, broadcast("hi") gives "hi\n[alice] hi\n[bob] hi\n": the console line comes
		// first, untagged, then the players in the order they were named.
		return msg + "\n[alice] " + msg + "\n[bob] " + msg + "\n";
	}

	@Test
	public void firstStartWritesDefaults() throws Exception
	{
		// Built here rather than through run(), which would reset the buffer and lose the enable
		// message.
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		assertTrue(out.toString("UTF-8").contains("[SayLol] SayLol plugin is enabled!"));
		Map<String, Object> config = readConfig();
		assertEquals(PREFIX.replace("CONSOLE", "%player%"), config.get("prefix"));
		assertEquals(Arrays.asList("message 1", "message 2", "message 3"), config.get("messages"));
		assertEquals(30, config.get("cooldown-seconds"));
	}

	@Test
	public void laterStartKeepsEditedConfig() throws Exception
	{
		// Written before the first run, so the plug-in loads it at enable; the later check shows
		// the file was not rewritten.
		writeConfig("prefix: '%player% says '\nmessages: [only one]\ncooldown-seconds: 5\n");
		Map<String, Object> edited = readConfig();
		assertEquals(broadcast("CONSOLE says only one"), run("lol"));
		assertEquals(edited, readConfig());
	}

	@Test
	public void disableIsLogged() throws Exception
	{
		// With no lines, run() only starts the server and clears the buffer, so only the disable
		// log remains.
		run();
		server.disable();
		assertEquals("[SayLol] SayLol plugin is disabled!\n", out.toString("UTF-8"));
	}

	@Test
	public void lolSaysRandomMessageToAll() throws Exception
	{
		String said = run("lol");
		// The (?s) flag lets .* span the alice and bob lines.
		assertTrue(said, said.matches("(?s)" + PREFIX + "message [123]\n.*"));
		assertEquals(broadcast(said.split("\n")[0]), said);
	}

	@Test
	public void cooldownIsSharedByAll() throws Exception
	{
		writeConfig("prefix: ''\nmessages: [one]\ncooldown-seconds: 5\n");
		run("lol");
		// Both alice and the console are refused after the console's lol, so the cooldown is
		// shared by everyone. The pattern [45] allows either 4 or 5 seconds left of the five.
		String refused = run("@alice lol", "lol id 0");
		assertTrue(refused, refused.matches("\\[alice\\] §cYou can use SayLol again in §a[45] seconds!\n"
				+ "\\[SayLol\\] Player alice failed to run /lol: [45] cooldown seconds left!\n"
				+ "§cYou can use SayLol again in §a[45] seconds!\n"
				+ "\\[SayLol\\] Player CONSOLE failed to run /lol: [45] cooldown seconds left!\n"));
	}

	@Test
	public void idSaysChosenMessage() throws Exception
	{
		// IDs count from zero, so id 1 picks the second message.
		assertEquals(broadcast(PREFIX + "message 2"), run("lol id 1"));
	}

	@Test
	public void idAndDeleteErrors() throws Exception
	{
		assertTrue(run("lol id x").contains("§cx is not a number!"));
		assertTrue(run("lol id 3").contains("§c3 is not a number!"));
		assertTrue(run("lol id").contains("§cSyntax error!"));
		assertTrue(run("lol delete 3").contains("§c3 is not a valid ID!"));
		assertTrue(run("lol delete x").contains("§cx is not a number!"));
		assertTrue(run("lol delete 1 2").contains("§cSyntax error!"));
	}

	@Test
	public void listShowsIds() throws Exception
	{
		assertEquals(" §6--------- §aSayLol list §6 ---------\n §8[0] §7§omessage 1\n §8[1] §7§omessage 2\n"
				+ " §8[2] §7§omessage 3\n", run("lol list"));
	}

	@Test
	public void addAppendsJoinedWords() throws Exception
	{
		assertEquals("", run("lol add"));
		// The server splits on runs of whitespace, so the words rejoin with single spaces.
		assertTrue(run("lol add first   one").contains("Message added!"));
		assertEquals(Arrays.asList("message 1", "message 2", "message 3", "first one"), readConfig().get("messages"));
	}

	@Test
	public void deleteRemovesMessage() throws Exception
	{
		assertTrue(run("lol delete 0").contains("§6message §8#0 §6removed!"));
		assertEquals(Arrays.asList("message 2", "message 3"), readConfig().get("messages"));
	}

	@Test
	public void reloadUsesEditedFile() throws Exception
	{
		// Starts the server first, so the edited file can only take effect through reload.
		run();
		writeConfig("prefix: '%player%: '\nmessages: [edited]\ncooldown-seconds: 5\n");
		assertEquals(" §aSayLol§f: §6Config file reloaded!\n[SayLol] Player CONSOLE reloaded SayLol config!\n"
				+ broadcast("CONSOLE: edited"), run("lol reload", "lol"));
	}

	@Test
	public void aboutShowsVersion() throws Exception
	{
		assertTrue(run("lol about").contains(" §aSayLol§b Version 2.2\n"));
	}

	@Test
	public void helpAndWutShowHelp() throws Exception
	{
		String help = run("lol help");
		assertTrue(help.startsWith(" §6--------- §aSayLol help §6 ---------\n"));
		// The server strips a leading slash from the label, and wut prints the same text as help.
		assertEquals(help, run("/lol wut"));
	}

	@Test
	public void refusals() throws Exception
	{
		writeConfig("prefix: '%player%: '\nmessages: [one]\n");
		assertEquals(UNKNOWN + "\n", run("lol nope"));
		// Alice holds only the permissions that plugin.yml grants by default, and none of these
		// subcommands change the file or start the cooldown.
		for (String each: new String[] {"list", "add x", "delete 0", "reload", "id 0"})
			assertEquals("[alice] " + UNKNOWN + "\n", run("@alice lol " + each));
		assertEquals(Arrays.asList("one"), readConfig().get("messages"));
		assertEquals(broadcast("alice: one"), run("@alice lol"));
	}

	@Test
	public void emptyListHasNoMessages() throws Exception
	{
		writeConfig("prefix: ''\nmessages: []\n");
		// With an empty list, every recipient sees placeholder text.
		assertEquals(broadcast("§4<no messages set>"), run("lol"));
	}
}
