// Stand-in for the platform's event before a toolbar item click is handled; a plugin may cancel it.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {

    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source, itemKey, operationKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
