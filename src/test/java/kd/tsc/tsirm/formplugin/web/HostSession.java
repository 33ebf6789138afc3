package kd.tsc.tsirm.formplugin.web;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import host.Host;
import host.Runner;

/**
 * The tests' user: starts the host on a data file as a user and runs the runner's commands, giving back what each showed.
 */
public class HostSession {

    public final Host host;

    public HostSession(String dataFile, Long user) throws IOException {
        host = Host.start(Paths.get(dataFile), user, null);
    }

    /** The transcript lines the commands added. */
    public List<String> run(String... commands) {
        // Lines already in the transcript are skipped, so only the output of these commands is
        // returned.
        int from = host.out().lines().size();
        for (String command : commands) {
            Runner.run(host, command);
        }
        return host.out().lines().subList(from, host.out().lines().size());
    }

    public static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** The primary keys of the list rows a form showed, in their order. */
    public static List<String> rows(List<String> lines, String form) {
        // A list row prints as "[form]   key: ..." with three spaces; the key is the text up to
        // the first colon after that prefix.
        String head = "[" + form + "]   ";
        // A line that has the prefix but no later colon makes substring throw.
        return lines.stream().filter(line -> line.startsWith(head)).map(line -> line.substring(head.length(), line.indexOf(':', head.length()))).toList();
    }
}
