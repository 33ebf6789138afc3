// Stand-in for the platform's attachment panel: shows the files bound to it; uploads wait here until the record is saved.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<Map<String, Object>> uploaded = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        uploadListeners.clear();
    }

    public void bindData(List<Map<String, Object>> attachments) {
        view.say(getKey() + " shows " + attachments.stream().map(a -> String.valueOf(a.get("name"))).collect(Collectors.joining(", ", "[", "]")));
    }

    /** The user uploads files (name, size, url); unless a listener cancels, they wait for the record's save. */
    public void upload(List<Map<String, Object>> files) {
        BeforeUploadEvent evt = new BeforeUploadEvent(this, files);
        uploadListeners.forEach(listener -> listener.beforeUpload(evt));
        if (evt.isCancel()) {
            view.say(getKey() + " upload refused");
            return;
        }
        uploaded.addAll(files);
        view.say(getKey() + " uploaded " + files.stream().map(a -> String.valueOf(a.get("name"))).collect(Collectors.joining(", ", "[", "]")));
    }

    /** The files of the panel: those kept with the form's record, then those uploaded and not yet kept. */
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> files = new ArrayList<>();
        Object pkId = view.getModel().getDataEntity().getPkValue();
        if (pkId != null && !"0".equals(String.valueOf(pkId))) {
            files.addAll(kd.bos.servicehelper.AttachmentServiceHelper.getAttachments(view.getFormShowParameter().getFormId(), pkId, getKey()));
        }
        files.addAll(uploaded);
        return files;
    }

    /** The user removes the file from the panel: an upload not yet kept is dropped. */
    public void remove(Map<String, Object> file) {
        uploaded.removeIf(f -> String.valueOf(f.get("uid")).equals(String.valueOf(file.get("uid"))) && String.valueOf(f.get("name")).equals(String.valueOf(file.get("name"))));
        view.say(getKey() + " removed " + file.get("name"));
    }

    /** Uploaded files not yet kept with a record; the host takes them when the record is saved. */
    public List<Map<String, Object>> takeUploaded() {
        List<Map<String, Object>> files = new ArrayList<>(uploaded);
        uploaded.clear();
        return files;
    }
}
