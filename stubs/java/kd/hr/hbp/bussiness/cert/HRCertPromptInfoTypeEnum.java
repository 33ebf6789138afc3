// Stand-in for the HR base platform's licence prompt types: the licence server's answer when it does not simply pass.
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    FORBIDDEN("FORBIDDEN");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
