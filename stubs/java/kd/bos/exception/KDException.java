// Stand-in for the platform's business exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }

    /** An exception of this error code, its message formatted with the arguments. */
    public KDException(ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args));
    }
}
