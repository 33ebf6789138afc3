/*
 * When new data is created, points the qrcodeap QR code at the guest mobile interview sign-in
 * form. The link is built from the context URL, the fixed path and query in URL, and the current
 * account id.
 */
package kd.tsc.tsirm.formplugin.web.intv.intvsigninqrcode;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.QRCode;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.common.util.IntvMailUtils;

public class QRCodePlugin extends AbstractFormPlugin {

    public static final String QRCODEAP = "qrcodeap";
    public static final String URL = "/mobile.html?userId=Guest&form=tsirm_intvsignin&accountId=";

    @Override
    public void afterCreateNewData(EventObject evt) {
        QRCode qrCode = this.getView().getControl(QRCODEAP);
        String urlHeader = IntvMailUtils.getContextUrl();
        qrCode.setUrl(urlHeader + URL + RequestContext.get().getAccountId());
    }
}
