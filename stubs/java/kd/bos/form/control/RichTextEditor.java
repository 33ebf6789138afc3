// Stand-in for the platform's rich text editor control: the text it holds (a mail body), kept on the control.
package kd.bos.form.control;

public class RichTextEditor extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        view.say(getKey() + " text " + text);
    }
}
