// Stand-in for the platform's file service factory: the attachment file service of the host.
package kd.bos.fileservice;

public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        return new FileService();
    }
}
