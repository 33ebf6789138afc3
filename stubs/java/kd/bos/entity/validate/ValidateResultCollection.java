// Stand-in for the platform's validation results of an operation: their errors, and whether there are none.
package kd.bos.entity.validate;

public class ValidateResultCollection extends ValidateResult {

    /** Whether every validation passed. */
    public boolean isSuccess() {
        return errorSize() == 0;
    }
}
