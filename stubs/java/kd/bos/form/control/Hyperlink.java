// Stand-in for the platform's hyperlink control: the address it links to is shown.
package kd.bos.form.control;

public class Hyperlink extends Control {

    public void setUrl(String url) {
        view.say(getKey() + " url " + url);
    }
}
