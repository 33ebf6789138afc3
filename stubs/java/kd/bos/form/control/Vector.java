// Stand-in for the platform's vector (icon) control: a clickable button.
package kd.bos.form.control;

public class Vector extends Button {

    private final java.util.List<kd.bos.form.control.events.UploadListener> uploadListeners = new java.util.ArrayList<>();

    /** An icon that takes uploads tells these listeners of the files (as a label's drop area). */
    public void addUploadListener(kd.bos.form.control.events.UploadListener listener) {
        uploadListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        uploadListeners.clear();
    }
}
