// Stand-in for the platform's listener of uploads to a control.
package kd.bos.form.control.events;

public interface UploadListener {

    default void beforeUpload(BeforeUploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
