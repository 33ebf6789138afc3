/*
 * Plain bean for one candidate shown inside an interview group, carrying the application file id,
 * name and photo; all three fields start null.
 */
package kd.tsc.tsirm.common.entity.intv;

/**
 * 分组中的一个候选人：应聘档案、姓名、照片。
 */
public class AppfileUserForGroup {

    private Long appFileId;

    private String name;

    private String photo;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
