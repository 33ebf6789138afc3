// Stand-in for the platform's image control: the address of the picture it shows; a picture the user uploads reaches its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Image extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void setUrl(String url) {
        view.say(getKey() + " url " + url);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        uploadListeners.clear();
    }

    /** The user uploads pictures (name, url): beforeUpload, then, unless cancelled, afterUpload with their addresses. */
    public void upload(List<Map<String, Object>> files) {
        BeforeUploadEvent before = new BeforeUploadEvent(this, files);
        new ArrayList<>(uploadListeners).forEach(listener -> listener.beforeUpload(before));
        if (before.isCancel()) {
            view.say(getKey() + " upload refused");
            return;
        }
        UploadEvent after = new UploadEvent(this, files.stream().map(file -> file.get("url")).toArray());
        new ArrayList<>(uploadListeners).forEach(listener -> listener.afterUpload(after));
    }
}
