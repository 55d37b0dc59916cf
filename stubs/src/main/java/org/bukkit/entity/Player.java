// Bukkit API stand-in.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Bukkit's Player is an interface, not a class.
 */
public class Player extends CommandSender {

    private final boolean op;
    private final boolean playedBefore;

    public Player(String name, boolean op, boolean playedBefore) {
        super(name);
        this.op = op;
        this.playedBefore = playedBefore;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }
}
