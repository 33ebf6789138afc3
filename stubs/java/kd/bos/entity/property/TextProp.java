// Stand-in for the platform's text property: a text field that a plugin may add to a row type at run time (not stored when dbIgnore).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {

    private boolean dbIgnore;

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }
}
