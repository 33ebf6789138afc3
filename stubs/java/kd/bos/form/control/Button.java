// Stand-in for the platform's button control: a control the user clicks.
package kd.bos.form.control;

public class Button extends Control {
}
