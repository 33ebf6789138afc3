// Stand-in for the platform's HTML control: the content it shows is said.
package kd.bos.form.control;

public class Html extends Control {

    /** Shows this HTML content (the platform's own spelling). */
    public void setConent(String content) {
        view.say(getKey() + " html " + content);
    }
}
