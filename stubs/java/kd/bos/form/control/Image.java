// Stand-in for the platform's image control: the address of the picture it shows.
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        view.say(getKey() + " url " + url);
    }
}
