// Stand-in for the base-service application's yes/no flag: 1 yes, 0 no.
package kd.tsc.tsrbs.common.enums.rsm;

public enum YesOrNotEnum {

    YES(1), NON(0);

    private final int value;

    YesOrNotEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
