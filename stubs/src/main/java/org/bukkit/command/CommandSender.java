// Bukkit API stand-in: prints and keeps what is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Bukkit declares CommandSender as an interface; here it is a class.
 */
public class CommandSender {

    private final String name;
    private final List<String> messages = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(this instanceof Player ? "[to " + name + "] " + message : message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
