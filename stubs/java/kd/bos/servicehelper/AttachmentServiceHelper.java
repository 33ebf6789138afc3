// Stand-in for the platform's attachment service: the files of a record's attachment control, kept in the host's local folder.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import host.Host;

public class AttachmentServiceHelper {

    /** Each file as name, size and url (its path), in name order. */
    /** The files of each record (by its primary key as text) that has any, under the attachment control. */
    public static Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds, String attachKey, boolean withUrl) {
        Map<String, List<Map<String, Object>>> attachments = new LinkedHashMap<>();
        for (Object pkId : pkIds) {
            List<Map<String, Object>> files = getAttachments(formId, pkId, attachKey);
            if (!files.isEmpty()) {
                attachments.put(String.valueOf(pkId), files);
            }
        }
        return attachments;
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        Path folder = Host.current().attachmentFolder(formId, pkId, attachKey);
        List<Map<String, Object>> attachments = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return attachments;
        }
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                Map<String, Object> attachment = new LinkedHashMap<>();
                attachment.put("name", file.getFileName().toString());
                attachment.put("size", Files.size(file));
                attachment.put("url", file.toString());
                attachments.add(attachment);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return attachments;
    }
}
