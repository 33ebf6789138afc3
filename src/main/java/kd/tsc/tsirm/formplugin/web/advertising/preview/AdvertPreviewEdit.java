/*
 * Shows a preview of an advert's public web link. After binding, it prefixes the "advweblink"
 * custom parameter with the context URL returned by IntvMailUtils. The full URL goes to a QR code,
 * a hyperlink and a custom control. When the custom control raises the "state" event, a "link
 * copied" success notification is shown.
 */
package kd.tsc.tsirm.formplugin.web.advertising.preview;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Hyperlink;
import kd.bos.form.control.QRCode;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.common.util.IntvMailUtils;

public class AdvertPreviewEdit extends HRCoreBaseBillEdit {
    private static String PAGE_IMAGEAP = "qrcodeap";
    private static String CPLINK = "cplink";
    private static String CUSTOMCONTROLAP = "customcontrolap";
    private static String STATE = "state";
    private static String LINK = "link";
    @Override
    public void afterBindData(EventObject event) {
        String url = (String)this.getView().getFormShowParameter().getCustomParam("advweblink");
        QRCode qrCode = (QRCode)this.getView().getControl(PAGE_IMAGEAP);
        String urlHeader = IntvMailUtils.getContextUrl();
        // The QR code, the hyperlink and the custom control all receive the same prefixed URL.
        qrCode.setUrl(urlHeader + url);
        Hyperlink hyperlink = (Hyperlink)this.getView().getControl(CPLINK);
        hyperlink.setUrl(urlHeader + url);

        CustomControl customcontrol = (CustomControl)this.getView().getControl(CUSTOMCONTROLAP);
        Map<String, String> map = Maps.newHashMapWithExpectedSize(1);
        // The custom control's data is a single-entry map whose "link" key holds the full URL.
        map.put(LINK,urlHeader + url);
        customcontrol.setData(map);
    }

    @Override
    public void customEvent(CustomEventArgs event) {
        super.customEvent(event);
        String eventName = event.getEventName();
        // Only the "state" event shows the notification; any other name gets just the base
        // handling.
        if(HRStringUtils.equals(eventName, STATE)){
            this.getView().showSuccessNotification(ResManager.loadKDString("已复制链接","AdvertPreviewEdit_0", "tsc-tsirm-formplugin", new Object[0]));
        }
    }


}
