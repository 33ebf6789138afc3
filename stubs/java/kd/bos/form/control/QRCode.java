// Stand-in for the platform's QR code control: the address it encodes is shown.
package kd.bos.form.control;

public class QRCode extends Control {

    public void setUrl(String url) {
        view.say(getKey() + " url " + url);
    }
}
