// Stand-in for the platform's listener of hyperlink clicks in a form's entry.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
