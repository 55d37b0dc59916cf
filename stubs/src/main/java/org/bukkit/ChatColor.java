// Bukkit API stand-in.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    // Only a marker that a colour or format code follows is replaced.
    public static String translateAlternateColorCodes(char marker, String text) {
        return text.replaceAll("(?i)" + Pattern.quote(String.valueOf(marker)) + "(?=[0-9a-fk-or])", "\u00a7");
    }
}
