// Stand-in for the platform's label control: the text it shows.
package kd.bos.form.control;

public class Label extends Control {

    private String text;
    private final java.util.List<kd.bos.form.control.events.UploadListener> uploadListeners = new java.util.ArrayList<>();

    /** A label that takes uploads (a drop area) tells these listeners of the files. */
    public void addUploadListener(kd.bos.form.control.events.UploadListener listener) {
        uploadListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        uploadListeners.clear();
    }

    /** The user drops files (name, url) on the label: beforeUpload, then, unless cancelled, afterUpload with their addresses. */
    public void upload(java.util.List<java.util.Map<String, Object>> files) {
        kd.bos.form.control.events.BeforeUploadEvent before = new kd.bos.form.control.events.BeforeUploadEvent(this, files);
        new java.util.ArrayList<>(uploadListeners).forEach(listener -> listener.beforeUpload(before));
        if (before.isCancel()) {
            view.say(getKey() + " upload refused");
            return;
        }
        kd.bos.form.control.events.UploadEvent after = new kd.bos.form.control.events.UploadEvent(this, files.stream().map(file -> file.get("url")).toArray());
        new java.util.ArrayList<>(uploadListeners).forEach(listener -> listener.afterUpload(after));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        view.say(getKey() + " text " + text);
    }
}
