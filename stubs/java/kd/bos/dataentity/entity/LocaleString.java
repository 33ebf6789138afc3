// Stand-in for the platform's multi-language text: the host has one language.
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /** A text of its languages (language code to text): the host's one language is the first given. */
    public static LocaleString fromMap(java.util.Map<String, String> texts) {
        return new LocaleString(texts.isEmpty() ? null : texts.values().iterator().next());
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
