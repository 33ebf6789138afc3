// Stand-in for the platform's stored value of a multi-language text field (entity metadata type "multilang"): the host has one language.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
