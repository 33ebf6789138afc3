/*
 * Serializable holder of one recipient's photo, name, id, phone and email, filled either through
 * the no-arg constructor and setters or through the all-fields constructor; StdRsmSendMessage
 * parses a JSON array into these objects with fastjson.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo;

import java.io.Serializable;

/**
 * 消息的收件人：一位候选人（标准简历）的头像、姓名、id、手机号与邮箱。
 */
public class Recipient implements Serializable {

    private static final long serialVersionUID = 1L;

    private String photo;

    private String name;

    /**
     * StdRsmSendMessage uses the id to build the recently-sent cache key and to match application
     * files; equality is by reference, because equals is not overridden.
     */
    private Long id;

    private String phone;

    private String email;

    public Recipient() {
    }

    public Recipient(String photo, String name, Long id, String phone, String email) {
        this.photo = photo;
        this.name = name;
        this.id = id;
        this.phone = phone;
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
