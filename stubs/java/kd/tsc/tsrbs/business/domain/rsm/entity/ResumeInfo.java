// Stand-in for the base-service application's parse result of one resume file: status (200 read, 500 not), result text, file name, path and the fields read.
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResumeInfo {

    private int resultStatus;
    private String result;
    private String fileName;
    private String url;
    private final Map<String, String> fields = new LinkedHashMap<>();

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The labelled values read from the file (label → text). */
    public Map<String, String> getFields() {
        return fields;
    }
}
