/*
 * Loads the plug-in into a fresh temporary plugins folder before every test. It then runs commands
 * as the console or a player and fires login and join events through the server's plugin manager.
 * Each test asserts on the messages sent, the messages left on events, the saved config.yml text
 * or the tab-completion lists. Values changed with getConfig().set stay in memory, so only tests
 * that run commands read the file back from disk.
 */
package me.branovik.custommessages;

import static org.bukkit.event.player.PlayerLoginEvent.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loads the plug-in by its plugin.yml, as the server does.
class CustomMessagesTest {

    @TempDir
    Path folder;
    /**
     * JavaPlugin.load places the config at the plugins folder, then the plugin.yml name, then
     * config.yml, so this path matches only while that name is CustomMessages.
     */
    Path config;
    JavaPlugin plugin;
    /**
     * Not an op but has played before, so a join uses the old-player message and commands are
     * refused.
     */
    final Player alex = new Player("Alex", false, true);
    final Player op = new Player("Op", true, true);

    @BeforeEach
    void load() throws Exception {
        config = folder.resolve("CustomMessages/config.yml");
        plugin = JavaPlugin.load(new Server(), getClass().getClassLoader(), folder.toFile());
    }

    /**
     * Splits on single spaces, with the first word as the command and the rest as arguments, so
     * "cm" alone runs with an empty array. The result joins every message this sender has received
     * so far, which is why checks on the shared players use endsWith.
     */
    String run(CommandSender sender, String line) {
        String[] words = line.split(" ");
        plugin.getCommand(words[0]).execute(sender, Arrays.copyOfRange(words, 1, words.length));
        return String.join("\n", sender.getMessages());
    }

    /**
     * A new console sender for each call holds only that command's output, so outputs of separate
     * calls can be compared whole with assertEquals.
     */
    String console(String line) {
        return run(new CommandSender("CONSOLE"), line);
    }

    List<String> tab(CommandSender sender, String command, String... args) {
        return plugin.getCommand(command).tabComplete(sender, args);
    }

    <T> T fire(T event) throws Exception {
        plugin.getServer().getPluginManager().callEvent(event);
        return event;
    }

    String join(Player player) throws Exception {
        return fire(new PlayerJoinEvent(player, "server")).getJoinMessage();
    }

    String kick(PlayerLoginEvent.Result result) throws Exception {
        return fire(new PlayerLoginEvent(alex, result)).getKickMessage();
    }

    @Test
    void enableKeepsConfig() throws Exception {
        // Files.writeString creates no folders, so this relies on the @BeforeEach load having
        // already made the CustomMessages folder.
        Files.writeString(config, "messages:\n  whitelist: kept\n");
        load();
        assertEquals("kept", kick(KICK_WHITELIST));
    }

    @Test
    void joinMessages() throws Exception {
        // The Java literal holds a backslash followed by n, so for Alex "&a{player}\nhi" must
        // become "§aAlex", a real line break, then "hi".
        plugin.getConfig().set("messages.players.new", "&a{player}\\nhi");
        assertEquals("§aAlex\nhi", join(new Player("Alex", false, false)));
        assertEquals("§eAlex is back!", join(alex));
    }

    @Test
    void whitelistKickMessage() throws Exception {
        assertEquals("§cYou are not whitelisted on this server!", kick(KICK_WHITELIST));
    }

    @Test
    void setJoinMessage() throws Exception {
        assertTrue(console("cm players old &e{player}").endsWith("Old player join message updated to: §r§eCONSOLE"));
        assertEquals("§eAlex", join(alex));
        // Reading the saved file shows that the command wrote to disk; SnakeYAML single-quotes a
        // value that begins with &.
        assertTrue(Files.readString(config).contains("'&e{player}'"));
    }

    @Test
    void setWhitelistMessage() throws Exception {
        console("cm whitelist &4No {player}");
        assertEquals("§4No Alex", kick(KICK_WHITELIST));
        assertTrue(Files.readString(config).contains("'&4No {player}'"));
    }

    @Test
    void reloadReadsHandEdits() throws Exception {
        // Reading a kick message first loads the config into memory, so the reload below must drop
        // that copy to see the hand edit.
        kick(KICK_WHITELIST);
        Files.writeString(config, "messages:\n  whitelist: edited\n");
        console("cm reload");
        assertEquals("edited", kick(KICK_WHITELIST));
    }

    @Test
    void colors() {
        assertTrue(console("cm colors").contains("§a&a Green"));
        assertEquals(console("cm colors"), console("cm colours"));
    }

    @Test
    void help() {
        assertTrue(console("cmhelp").contains("{player} §7| Use §f& §7codes like §a&a"));
        assertEquals(console("cmhelp"), console("cm"));
        assertEquals(console("cmhelp"), console("cm bogus"));
    }

    @Test
    void onlyOpsAndConsole() {
        assertTrue(run(alex, "cmhelp").endsWith("Only OPs can use this command."));
        assertTrue(run(op, "cm reload").endsWith("Config reloaded."));
    }

    @Test
    void disabledOrBlankJoinAndOtherLogins() throws Exception {
        // A message of only spaces counts as blank, and the join message becomes null.
        plugin.getConfig().set("messages.players.old", " ");
        assertNull(join(alex));
        plugin.getConfig().set("messages.players.enabled", false);
        // With the feature off, the server's own message passes through even though old is still
        // blank.
        assertEquals("server", join(alex));
        assertNull(kick(ALLOWED));
    }

    @Test
    void argumentErrors() {
        assertTrue(console("cm whitelist").endsWith("/cm whitelist <whitelist message>"));
        assertTrue(console("cm players new").endsWith("/cm players <new|old> <join message>"));
        assertTrue(console("cm players mid hi").endsWith("§cUse §enew §cor §eold§c."));
        console("cm players NEW hi");
        assertEquals("hi", plugin.getConfig().getString("messages.players.new", null));
    }

    @Test
    void tabCompletion() {
        assertEquals(List.of("players", "whitelist", "reload", "colors"), tab(op, "cm", ""));
        assertEquals(List.of("players"), tab(op, "cm", "PL"));
        assertEquals(List.of("new", "old"), tab(op, "cm", "players", ""));
        assertEquals(List.of(), tab(alex, "cm", ""));
        assertEquals(List.of(), tab(op, "cmhelp", ""));
        assertEquals(List.of("<whitelist message>"), tab(op, "cm", "whitelist", "a", "b"));
        assertEquals(List.of("<join message>"), tab(op, "cm", "players", "new", "a"));
    }
}
