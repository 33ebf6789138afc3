// Stand-in for the platform's status a form is opened in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW(0), EDIT(1), VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status of this value. */
    public static OperationStatus forValue(int value) {
        for (OperationStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("status " + value);
    }
}
