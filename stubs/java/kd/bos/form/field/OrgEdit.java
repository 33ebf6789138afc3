// Stand-in for the platform's org field control: a reference field of orgs.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
