// Stand-in for the base-data application's sources of a blacklist entry, by the code its addsource field holds.
package kd.tsc.tsrbd.common.enums;

public enum BlackListSourceEnum {

    MANUAL("1", "手动加入"),
    MERGE("2", "合并候选人");

    private final String source;
    private final String name;

    BlackListSourceEnum(String source, String name) {
        this.source = source;
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    /** The source of this code; null when there is none. */
    public static BlackListSourceEnum getBlackListSourceEnumBySource(String source) {
        for (BlackListSourceEnum value : values()) {
            if (value.source.equals(source)) {
                return value;
            }
        }
        return null;
    }
}
