// Bukkit server stand-in: a console that loads plugins/*.jar and drives them.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent.Result;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit declares Server as an interface; here it is a class whose main reads console lines to
 * simulate joins and commands.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        List<JavaPlugin> plugins = new ArrayList<>();
        File folder = new File("plugins");
        for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
            plugins.add(JavaPlugin.load(server, new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()), folder));
        }

        Set<String> ops = new HashSet<>();
        Set<String> whitelist = new HashSet<>();
        Set<String> played = new HashSet<>();
        Function<String, Player> player = name -> new Player(name, ops.contains(name), played.contains(name));
        boolean whitelistOn = false;
        // [as <player>] [tab] <command> [args]; a trailing space adds an empty word.
        Pattern commandLine = Pattern.compile("(as (\\S+) )?(tab )?(\\S+)( (.*))?");
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine();
            String name = line.substring(line.lastIndexOf(' ') + 1);
            Matcher command = commandLine.matcher(line);
            if (line.equals("whitelist on")) {
                whitelistOn = true;
            } else if (line.startsWith("whitelist add ")) {
                whitelist.add(name);
            } else if (line.startsWith("op ")) {
                ops.add(name);
            } else if (line.startsWith("join ")) {
                boolean refused = whitelistOn && !whitelist.contains(name);
                PlayerLoginEvent login = new PlayerLoginEvent(player.apply(name), refused ? Result.KICK_WHITELIST : Result.ALLOWED);
                PlayerJoinEvent join = new PlayerJoinEvent(login.getPlayer(), "\u00a7e" + name + " joined the game");
                server.getPluginManager().callEvent(login);
                if (!refused) {
                    server.getPluginManager().callEvent(join);
                    played.add(name);
                }
                if (refused || join.getJoinMessage() != null) {
                    System.out.println(refused ? name + " was kicked: " + login.getKickMessage() : join.getJoinMessage());
                }
            } else if (command.matches()) {
                CommandSender sender = command.group(2) == null ? new CommandSender("CONSOLE") : player.apply(command.group(2));
                String[] commandArgs = command.group(6) == null ? new String[0] : command.group(6).split(" ", -1);
                PluginCommand found = null;
                for (JavaPlugin plugin : plugins) {
                    found = found == null ? plugin.getCommand(command.group(4)) : found;
                }
                if (found == null) {
                    System.out.println("Unknown command: " + command.group(4));
                } else if (command.group(3) != null) {
                    System.out.println(found.tabComplete(sender, commandArgs));
                } else {
                    found.execute(sender, commandArgs);
                }
            }
        }
    }
}
