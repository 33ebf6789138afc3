// Stand-in for the platform's list column a plugin adds before the list builds its columns: its field, caption and place.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {

    private String key;
    private String listFieldKey;
    private LocaleString caption;
    private int seq;
    private boolean fixed;

    public void setKey(String key) {
        this.key = key;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
