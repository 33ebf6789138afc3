// Stand-in for the base-service application's result of saving a candidate: success, the ids made (or the existing app file on a repeat) and a message.
package kd.tsc.tsrbs.business.domain.rsm.entity;

public class SaveCandidateResult {

    private boolean success;
    private Long appFileId;
    private Long stdRsmId;
    private Long rsmId;
    private String message;
    private String certState;
    private String stdRsmStatus;

    /** A value of the result by its name (isSuccess, appFileId, stdRsmId, rsmId, message, certState, stdRsmStatus). */
    public Object get(String key) {
        switch (key) {
            case "isSuccess": return success;
            case "appFileId": return appFileId;
            case "stdRsmId": return stdRsmId;
            case "rsmId": return rsmId;
            case "message": return message;
            case "certState": return certState;
            case "stdRsmStatus": return stdRsmStatus;
            default: return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public Long getStdRsmId() {
        return stdRsmId;
    }

    public void setStdRsmId(Long stdRsmId) {
        this.stdRsmId = stdRsmId;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public void setRsmId(Long rsmId) {
        this.rsmId = rsmId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCertState() {
        return certState;
    }

    public void setCertState(String certState) {
        this.certState = certState;
    }

    public String getStdRsmStatus() {
        return stdRsmStatus;
    }

    public void setStdRsmStatus(String stdRsmStatus) {
        this.stdRsmStatus = stdRsmStatus;
    }
}
