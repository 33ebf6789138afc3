// Stand-in for the platform's listener of a control's tips (a small form shown over it).
package kd.bos.form.control.events;

public interface TipsListener {

    void beforeShowTips(BeforeShowTipsEvent evt);

    void afterShowTips(AfterShowTipsEvent evt);
}
