// Stand-in for the platform's application service: the application a form belongs to; the host's forms are all this application's.
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {

    /** The id of the application of a form: the prefix of its number (tsirm_stdrsm belongs to tsirm). */
    public static String getAppIdByFormNum(String formNum) {
        return formNum.substring(0, formNum.indexOf('_'));
    }
}
