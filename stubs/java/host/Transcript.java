// The stand-in host's transcript: each thing the user would see and each write to the store, a line each.
package host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class Transcript {

    private final PrintStream print;
    private final List<String> lines = new ArrayList<>();

    public Transcript(PrintStream print) {
        this.print = print;
    }

    public void say(String line) {
        lines.add(line);
        if (print != null) {
            print.println(line);
        }
    }

    public List<String> lines() {
        return lines;
    }
}
