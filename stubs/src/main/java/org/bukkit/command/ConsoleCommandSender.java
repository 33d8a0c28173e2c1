// Part of the stand-in for the Paper server and API: the server console, which prints what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every permission.
 */
public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        CommandSender.super.sendMessage(message);
        System.out.println(messages.get(messages.size() - 1));
    }
}
