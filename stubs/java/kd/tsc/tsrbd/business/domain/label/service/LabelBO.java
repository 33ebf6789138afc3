// Stand-in for the base-data application's label: its name, the category it is shown under, the id of its tag object.
package kd.tsc.tsrbd.business.domain.label.service;

public class LabelBO {

    private String name;
    private String labelCategory;
    private Long labelTagObjId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabelCategory() {
        return labelCategory;
    }

    public void setLabelCategory(String labelCategory) {
        this.labelCategory = labelCategory;
    }

    public Long getLabelTagObjId() {
        return labelTagObjId;
    }
}
