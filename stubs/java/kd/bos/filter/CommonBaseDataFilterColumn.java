// Stand-in for the platform's common filter column of a reference field: its items are rows of the referred entity.
package kd.bos.filter;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {

    private boolean entityField = true;

    public boolean isEntityField() {
        return entityField;
    }

    public void setEntityField(boolean entityField) {
        this.entityField = entityField;
    }

    public void setEntityType(Object entityType) {
    }
}
