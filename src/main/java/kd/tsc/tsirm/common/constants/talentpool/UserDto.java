/*
 * Plain data holder for one talent-pool sharer, with id, name, number and picture URL; every field
 * starts null and is read and written only through its getter and setter pair.
 */
package kd.tsc.tsirm.common.constants.talentpool;

/**
 * 人才库共享人：用户 id、姓名、工号与头像。
 */
public class UserDto {

    private Long id;
    private String name;
    private String number;
    private String pictureUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
