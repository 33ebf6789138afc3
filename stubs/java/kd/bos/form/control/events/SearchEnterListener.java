// Stand-in for the platform's listener of the texts entered in a search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent evt);
}
