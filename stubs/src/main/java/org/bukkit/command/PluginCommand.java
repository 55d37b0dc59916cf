// Bukkit API stand-in: a command from plugin.yml.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public void execute(CommandSender sender, String[] args) {
        // The result of onCommand is ignored; Bukkit sends the usage text when it is false.
        executor.onCommand(sender, this, getName(), args);
    }

    public List<String> tabComplete(CommandSender sender, String[] args) {
        return completer.onTabComplete(sender, this, getName(), args);
    }
}
