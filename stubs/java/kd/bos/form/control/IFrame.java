// Stand-in for the platform's inline frame control: the address of the page it shows.
package kd.bos.form.control;

public class IFrame extends Control {

    public void setSrc(String url) {
        view.say(getKey() + " src " + url);
    }
}
