// Stand-in for the base-data application's parameter of a record's label page: the record, where the page shows and what the user may do there.
package kd.tsc.tsrbd.common.entity.label;

public class AiInsightParamEntity {

    private Long appRsmId;
    private String targetKey;
    private Long typeId;
    private boolean showMyLabel;
    private boolean canEditLabel;
    private boolean fold;

    public Long getAppRsmId() {
        return appRsmId;
    }

    public void setAppRsmId(Long appRsmId) {
        this.appRsmId = appRsmId;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public boolean isShowMyLabel() {
        return showMyLabel;
    }

    public void setShowMyLabel(boolean showMyLabel) {
        this.showMyLabel = showMyLabel;
    }

    public boolean isCanEditLabel() {
        return canEditLabel;
    }

    public void setCanEditLabel(boolean canEditLabel) {
        this.canEditLabel = canEditLabel;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }
}
