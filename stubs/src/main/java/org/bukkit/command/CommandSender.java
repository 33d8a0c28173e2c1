// Part of the stand-in for the Paper server and API: whoever can send commands and receive messages.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Every message is kept as plain text, with the § colour codes dropped, in the order sent.
 */
public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    /**
     * Host-side: the plain text of every message this sender was sent, in order.
     */
    List<String> getMessages();

    default void sendMessage(String message) {
        getMessages().add(message.replaceAll("§[0-9a-fk-orA-FK-OR]", ""));
    }

    default void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
