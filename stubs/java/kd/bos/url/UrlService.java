// Stand-in for the platform's address service: addresses on this machine, from the host's setting; files in the host's file folder.
package kd.bos.url;

import host.Host;

public class UrlService {

    public static String getDomainContextUrl() {
        return Host.current().url();
    }

    /** The address of a stored file's preview page: its address with the preview mode. */
    public static String getAttachmentPreviewUrl(String path) {
        return Host.current().fileUrl(path) + "?mode=preview";
    }

    /** A stored file's address: the file in the host's local file folder. */
    public static String getAttachmentFullUrl(String path) {
        return Host.current().fileUrl(path);
    }
}
