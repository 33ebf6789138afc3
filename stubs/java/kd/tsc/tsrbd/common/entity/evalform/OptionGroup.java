// Stand-in for the base-data application's option of an evaluation-form question, as the evaluation page's client receives it (JSON).
package kd.tsc.tsrbd.common.entity.evalform;

public class OptionGroup {

    private String sId;
    private String name;
    private int index;
    private boolean checked;

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
