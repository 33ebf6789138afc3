// Stand-in for the platform's print service: a PDF is kept in the host's file folder and given an address there.
package kd.bos.servicehelper.print;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import host.Host;
import kd.bos.dataentity.entity.LocaleString;

public class NotePrintService {

    public String createPdfUrl(LocaleString name, byte[] content) {
        String url = Host.current().fileUrl("print/" + name.getLocaleValue() + ".pdf");
        try {
            Path file = Paths.get(URI.create(url));
            Files.createDirectories(file.getParent());
            Files.write(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url;
    }
}
