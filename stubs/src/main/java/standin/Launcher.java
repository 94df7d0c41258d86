// Stand-in for the game's launcher: loads the mod, starts a server with a player, then reads one command a line from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {}

    /** Arguments: [datapack folder] [--ftbteams]. */
    public static void main(String[] args) throws Exception {
        Path datapack = null;
        boolean ftbTeams = false;
        for (String arg : args) {
            if (arg.equals("--ftbteams")) ftbTeams = true;
            else datapack = Path.of(arg);
        }
        Host host = new Host(datapack, ftbTeams, Files.createTempDirectory("world"));
        System.out.println("Server started; playing as Player. Type commands, one a line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                System.out.println(host.command(line));
            } catch (Exception | LinkageError e) {
                System.out.println("Error: " + e);
            }
        }
    }
}
