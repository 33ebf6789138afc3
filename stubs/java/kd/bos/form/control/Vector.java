// Stand-in for the platform's vector (icon) control: a clickable button.
package kd.bos.form.control;

public class Vector extends Button {
}
