// Stand-in for the platform's label control: the text it shows.
package kd.bos.form.control;

public class Label extends Control {

    private String text;
    private final java.util.List<kd.bos.form.control.events.UploadListener> uploadListeners = new java.util.ArrayList<>();

    /** A label that takes uploads (a drop area) tells these listeners of the files. */
    public void addUploadListener(kd.bos.form.control.events.UploadListener listener) {
        uploadListeners.add(listener);
    }

    private final java.util.List<kd.bos.form.control.events.TipsListener> tipsListeners = new java.util.ArrayList<>();

    public void addTipsListener(kd.bos.form.control.events.TipsListener listener) {
        tipsListeners.add(listener);
    }

    /** The user points at the label: beforeShowTips, then, unless cancelled, its tips form opens (as a popup) and afterShowTips. */
    public void showTips(String tipsFormId) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId(tipsFormId);
        kd.bos.form.control.events.BeforeShowTipsEvent before = new kd.bos.form.control.events.BeforeShowTipsEvent(this, parameter);
        new java.util.ArrayList<>(tipsListeners).forEach(listener -> listener.beforeShowTips(before));
        if (before.isCancel()) {
            view.say(getKey() + " shows no tips");
            return;
        }
        before.getFormshowParameter().getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        view.showForm(before.getFormshowParameter());
        new java.util.ArrayList<>(tipsListeners).forEach(listener -> listener.afterShowTips(new kd.bos.form.control.events.AfterShowTipsEvent(this)));
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        uploadListeners.clear();
        tipsListeners.clear();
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
