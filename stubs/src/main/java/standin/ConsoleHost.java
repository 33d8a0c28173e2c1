// Part of the stand-in for the Paper server and API: the console host, the project's start.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;

/**
 * Starts a stand-in server in ./run, loads each plugin jar named on the command line, ticks 20
 * times a second and runs each line typed as a console command. "stop" or the end of input
 * disables the plugins and exits.
 */
public final class ConsoleHost {

    /** Marks the end of standard input in the queue of lines. */
    private static final String END_OF_INPUT = "\u0000end";

    private ConsoleHost() {
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("run"));
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        System.out.println("Stand-in server ready; type a command, or stop.");

        // Lines are read on their own thread and run on this one, between ticks, as the game does.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add(END_OF_INPUT);
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            server.tick(1);
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals(END_OF_INPUT) || line.trim().equalsIgnoreCase("stop")) {
                    server.shutdown();
                    System.out.println("Stand-in server stopped.");
                    return;
                }
                if (!line.isBlank()) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
            }
            Thread.sleep(50);
        }
    }
}
