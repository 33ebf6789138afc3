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
