// Stand-in for the platform's listener of the lookups a filter container opens.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {

    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
