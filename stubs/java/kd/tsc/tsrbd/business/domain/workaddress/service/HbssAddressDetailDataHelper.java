// Stand-in for the base-data application's address details: loads a work address (tsrbd_workaddress) from the host's store.
package kd.tsc.tsrbd.business.domain.workaddress.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HbssAddressDetailDataHelper extends HRBaseServiceHelper {

    private static final HbssAddressDetailDataHelper INSTANCE = new HbssAddressDetailDataHelper();

    private HbssAddressDetailDataHelper() {
        super("tsrbd_workaddress");
    }

    public static HbssAddressDetailDataHelper getInstance() {
        return INSTANCE;
    }
}
