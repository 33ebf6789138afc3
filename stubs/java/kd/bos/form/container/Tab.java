// Stand-in for the platform's tab container: which of its pages is active; a page the user selects reaches its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        tabSelectListeners.clear();
    }

    /** Shows a page of the tab; the platform makes no event of it. */
    public void activeTab(String tabPageKey) {
        currentTab = tabPageKey;
        view.say(getKey() + " shows page " + tabPageKey);
    }

    /** The page shown: the one last selected or activated, else the first the form's metadata lists in the tab ("children"). */
    public String getCurrentTab() {
        List<String> pages = view.meta().children.getOrDefault(getKey(), List.of());
        return currentTab != null ? currentTab : pages.isEmpty() ? null : pages.get(0);
    }

    /** Renames the tab's page that shows a form (by its page id). */
    public void updateTabName(String pageId, String name) {
        view.say(getKey() + " names page " + pageId + " " + name);
    }

    /** The user selects a page. */
    public void select(String tabPageKey) {
        currentTab = tabPageKey;
        TabSelectEvent evt = new TabSelectEvent(this, tabPageKey);
        new ArrayList<>(tabSelectListeners).forEach(l -> l.tabSelected(evt));
    }
}
