// Bukkit API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {

    /**
     * Bukkit's Result also has KICK_FULL, KICK_BANNED and KICK_OTHER.
     */
    public enum Result { ALLOWED, KICK_WHITELIST }

    private final Player player;
    private final Result result;
    private String kickMessage;

    public PlayerLoginEvent(Player player, Result result) {
        this.player = player;
        this.result = result;
    }

    public Player getPlayer() {
        return player;
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void setKickMessage(String kickMessage) {
        this.kickMessage = kickMessage;
    }
}
