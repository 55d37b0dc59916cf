/*
 * Customises the server's join broadcast for first-time and returning players, and the kick text
 * shown when a login is refused by the whitelist. Each event handler reads its text from the
 * plugin config at the moment the event fires. The /cm subcommands write new text into the same
 * config and save it to disk at once, and reload re-reads the file after hand edits. Event text
 * and command replies all pass through format, which fills in {player}, line breaks and & colour
 * codes.
 */
package me.branovik.custommessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance serves as listener, executor and tab completer for both /cm and /cmhelp; onEnable
 * registers it for each role.
 */
public final class CustomMessages extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Holds raw & codes; send translates them together with the message text.
     */
    private static final String PREFIX = "&8[&bCustomMessages&8] &r";

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so earlier edits survive a
        // restart.
        saveDefaultConfig();

        getServer().getPluginManager().registerEvents(this, this);

        // Enabling fails with this message if plugin.yml does not declare the command. Both
        // commands share this executor, and onCommand tells them apart by name.
        Objects.requireNonNull(getCommand("cm"), "Command /cm is missing from plugin.yml").setExecutor(this);
        Objects.requireNonNull(getCommand("cm"), "Command /cm is missing from plugin.yml").setTabCompleter(this);

        Objects.requireNonNull(getCommand("cmhelp"), "Command /cmhelp is missing from plugin.yml").setExecutor(this);
        Objects.requireNonNull(getCommand("cmhelp"), "Command /cmhelp is missing from plugin.yml").setTabCompleter(this);

        getLogger().info("Custom Messages enabled. Author: RiverStone");
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // A missing key counts as enabled.
        if (!getConfig().getBoolean("messages.players.enabled", true)) {
            return;
        }

        Player player = event.getPlayer();

        // hasPlayedBefore is false on a player's very first join, which selects the "new" text.
        String path = player.hasPlayedBefore()
                ? "messages.players.old"
                : "messages.players.new";

        String message = getConfig().getString(path, "");

        // A blank or missing message suppresses the join broadcast entirely instead of showing an
        // empty line.
        if (message == null || message.isBlank()) {
            event.setJoinMessage(null);
            return;
        }

        event.setJoinMessage(format(message, player.getName()));
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        // Only whitelist refusals are rewritten; bans, full-server kicks and allowed logins keep
        // their own result.
        if (event.getResult() != PlayerLoginEvent.Result.KICK_WHITELIST) {
            return;
        }

        String message = getConfig().getString(
                "messages.whitelist",
                "&cYou are not whitelisted on this server!"
        );

        event.setKickMessage(format(message, event.getPlayer().getName()));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This runs before the /cmhelp branch, so non-operators cannot see the help either.
        if (!canUseCommands(sender)) {
            send(sender, "&cOnly OPs can use this command.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("cmhelp")) {
            sendHelp(sender);
            return true;
        }

        // Returning false lets Bukkit show the usage text from plugin.yml.
        if (!command.getName().equalsIgnoreCase("cm")) {
            return false;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            reloadConfig();
            send(sender, "&aConfig reloaded.");
            return true;
        }

        if (args[0].equalsIgnoreCase("colors") || args[0].equalsIgnoreCase("colours")) {
            sendColors(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("whitelist")) {
            if (args.length < 2) {
                send(sender, "&cUsage: /cm whitelist <whitelist message>");
                return true;
            }

            // "/cm whitelist &cNot &eallowed" gives args ["whitelist","&cNot","&eallowed"], which
            // joins to "&cNot &eallowed".
            String message = joinArgs(args, 1);
            setConfigMessage("messages.whitelist", message);

            // The preview fills {player} with the sender's own name. The stored text keeps the
            // placeholder.
            send(sender, "&aWhitelist message updated to: &r" + format(message, sender.getName()));
            return true;
        }

        if (args[0].equalsIgnoreCase("players")) {
            if (args.length < 3) {
                send(sender, "&cUsage: /cm players <new|old> <join message>");
                return true;
            }

            // Lower-casing accepts "NEW" or "Old" and keeps the config key lowercase.
            String type = args[1].toLowerCase();

            if (!type.equals("new") && !type.equals("old")) {
                send(sender, "&cUse &enew &cor &eold&c.");
                return true;
            }

            String message = joinArgs(args, 2);
            // The raw text is stored, and its codes and placeholder are only resolved when the
            // event fires.
            setConfigMessage("messages.players." + type, message);

            send(sender, "&a" + capitalize(type) + " player join message updated to: &r" + format(message, sender.getName()));
            return true;
        }

        // Any unknown subcommand falls back to the help list.
        sendHelp(sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (!canUseCommands(sender)) {
            return Collections.emptyList();
        }

        if (command.getName().equalsIgnoreCase("cmhelp")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            // Typing "re" offers ["reload"]. "colours" works as a command but is not offered here.
            return filter(Arrays.asList("players", "whitelist", "reload", "colors"), args[0]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("players")) {
            return filter(Arrays.asList("new", "old"), args[1]);
        }

        // Free-text arguments get a hint instead of real completions.
        if (args.length >= 2 && args[0].equalsIgnoreCase("whitelist")) {
            return Collections.singletonList("<whitelist message>");
        }

        if (args.length >= 3 && args[0].equalsIgnoreCase("players")) {
            return Collections.singletonList("<join message>");
        }

        return Collections.emptyList();
    }

    private boolean canUseCommands(CommandSender sender) {
        // The console and command blocks are not Player instances, so they always pass; players
        // must be operators.
        return !(sender instanceof Player) || ((Player) sender).isOp();
    }

    private void setConfigMessage(String path, String value) {
        getConfig().set(path, value);
        // Saving right away means a later /cm reload reads this value back instead of discarding
        // it.
        saveConfig();
    }

    // Replaces {player}, turns a literal "\n" into a line break and applies & colour codes.
    private String format(String text, String playerName) {
        String replaced = text
                .replace("{player}", playerName == null || playerName.isBlank() ? "player" : playerName)
                .replace("\\n", "\n");

        return ChatColor.translateAlternateColorCodes('&', replaced);
    }

    private void send(CommandSender sender, String text) {
        // The prefix is added before formatting so its codes are translated too.
        sender.sendMessage(format(PREFIX + text, sender.getName()));
    }

    private void sendHelp(CommandSender sender) {
        send(sender, "&bCommands:");
        sender.sendMessage(format("&e/cm players new <message> &7- Set the first-time join message.", sender.getName()));
        sender.sendMessage(format("&e/cm players old <message> &7- Set the returning player join message.", sender.getName()));
        sender.sendMessage(format("&e/cm whitelist <message> &7- Set the not-whitelisted kick message.", sender.getName()));
        sender.sendMessage(format("&e/cm reload &7- Reload config.yml after editing it.", sender.getName()));
        sender.sendMessage(format("&e/cm colors &7- Show Minecraft color and formatting codes.", sender.getName()));
        sender.sendMessage(format("&e/cmhelp &7- Show this help menu.", sender.getName()));
        // § applies a code and & shows it as typed, so no format here.
        sender.sendMessage("§7Placeholders: §f{player} §7| Use §f& §7codes like §a&a§7, §c&c§7, §e§l&e&l§7, §r&r§7.");
    }

    private void sendColors(CommandSender sender) {
        send(sender, "&bMinecraft color codes:");
        // These lines are sent untranslated: each § code colours the & code and name that follow
        // it.
        sender.sendMessage("§0&0 Black §7| §1&1 Dark Blue §7| §2&2 Dark Green §7| §3&3 Dark Aqua");
        sender.sendMessage("§4&4 Dark Red §7| §5&5 Dark Purple §7| §6&6 Gold §7| §7&7 Gray");
        sender.sendMessage("§8&8 Dark Gray §7| §9&9 Blue §7| §a&a Green §7| §b&b Aqua");
        sender.sendMessage("§c&c Red §7| §d&d Light Purple §7| §e&e Yellow §7| §f&f White");
        sender.sendMessage(format("&bFormatting codes:", sender.getName()));
        // The leading "&k" has no § before it, so it appears plainly as a label for the magic
        // code.
        sender.sendMessage("&k §kMagic§r §7| §l&l Bold§r §7| §m&m Strikethrough§r §7| §n&n Underline§r §7| §o&o Italic§r §7| §r&r Reset");
        sender.sendMessage("§7Example: §f/cm players old &6&l{player} &ais back!");
    }

    /**
     * Joins args from start onward with single spaces. It returns "" when start is past the end,
     * which callers prevent by checking length first.
     */
    private String joinArgs(String[] args, int start) {
        StringBuilder builder = new StringBuilder();

        for (int i = start; i < args.length; i++) {
            if (i > start) {
                builder.append(' ');
            }

            builder.append(args[i]);
        }

        return builder.toString();
    }

    private List<String> filter(List<String> options, String prefix) {
        // An empty prefix returns a fresh copy of every option.
        if (prefix == null || prefix.isEmpty()) {
            return new ArrayList<>(options);
        }

        String lowerPrefix = prefix.toLowerCase();

        // Matching ignores case, so filter(["new","old"], "O") returns ["old"].
        return options.stream()
                .filter(option -> option.toLowerCase().startsWith(lowerPrefix))
                .collect(Collectors.toList());
    }

    private String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        // Only the first character changes: "new" becomes "New".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
