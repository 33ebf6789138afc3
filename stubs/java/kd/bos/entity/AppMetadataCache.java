// Stand-in for the platform's application metadata cache: an application's info by its number, which the host takes as its id.
package kd.bos.entity;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
