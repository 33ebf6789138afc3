// Stand-in for the HR base platform's org tree entities: the entity of a tree's structure and of its orgs.
package kd.hr.hbp.common.constants.org;

public enum OrgTreeDynEnum {

    ADMIN_STRUCT("haos_adminorgstruct"),
    ADMIN_MAIN_ENTITY("haos_adminorghr");

    private final String dynEntity;

    OrgTreeDynEnum(String dynEntity) {
        this.dynEntity = dynEntity;
    }

    public String getDynEntity() {
        return dynEntity;
    }
}
