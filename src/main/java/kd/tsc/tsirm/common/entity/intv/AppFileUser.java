/*
 * Plain bean holding one interview candidate; every field starts null and is read and written only
 * through its getter and setter pair.
 */
package kd.tsc.tsirm.common.entity.intv;

/**
 * 参加面试的候选人：应聘档案、姓名、照片、邮箱、手机（页面缓存中以 JSON 保存）。
 */
public class AppFileUser {

    /**
     * Id of the candidate's application file; the other fields are display and contact details for
     * the same person.
     */
    private Long appFileId;

    private String name;

    private String photo;

    private String email;

    private String phone;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
