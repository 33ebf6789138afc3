// Stand-in for the platform's arguments of a list hyperlink click; cancelling keeps the list from opening the row's record.
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private final HyperLinkClickEvent hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public String getFieldName() {
        return hyperLinkClickEvent.getFieldName();
    }

    public int getRowIndex() {
        return hyperLinkClickEvent.getRowIndex();
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
