// Stand-in for the platform's search box: the user enters a text (runner command search), which reaches its enter listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        enterListeners.clear();
    }

    /** The box shows this text. */
    public void setSearchKey(String text) {
        searchKey = text;
        view.say(getKey() + " text " + text);
    }

    private String searchKey = "";

    /** The text the user last entered in the box. */
    public String getSearchKey() {
        return searchKey;
    }

    /** The user enters a text and presses enter. */
    public void search(String text) {
        searchKey = text;
        SearchEnterEvent evt = new SearchEnterEvent(this, text);
        new ArrayList<>(enterListeners).forEach(l -> l.search(evt));
    }
}
