// Stand-in for the platform's file service: deletes a stored file (only files in the host's file folder).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import host.Host;

public class FileService {

    /** Deletes the stored file at this path; a path outside the host's file folder, or empty, is left alone. */
    public void delete(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        Path folder = Host.current().filesFolder().toAbsolutePath().normalize();
        Path file = folder.resolve(Paths.get(path)).toAbsolutePath().normalize();
        if (!file.startsWith(folder)) {
            return;
        }
        try {
            if (Files.deleteIfExists(file)) {
                Host.current().out().say("file deleted: " + folder.relativize(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
