// Stand-in for the platform's multi-valued reference field control: its lookup list, whose rows picked all become the field's value.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
