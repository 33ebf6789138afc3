// Stand-in for the base-data application's message template service: the variables an embedded message form fills its template with.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class CfgMessageService {

    /** The embedded message form of this form (its page id kept in the page cache as "cache_msg_tpl_page_id"). */
    public static IFormView getMsgTplView(IFormView view) {
        return view.getView(view.getPageCache().get("cache_msg_tpl_page_id"));
    }

    /** The show parameter of the embedded message form. */
    public static kd.bos.form.FormShowParameter getMsgTplParameter(IFormView view) {
        return getMsgTplView(view).getFormShowParameter();
    }

    /** Whether the embedded message form sends on this channel (a number of tsrbd_msgchannel) among its chosen ones. */
    public static Boolean isSendChannelMsg(IFormView view, String channelNumber) {
        String channels = getMsgTplView(view).getModel().getDataEntity().getString("msgchannellist");
        return channels != null && java.util.Arrays.stream(channels.split(",")).filter(id -> !id.isBlank())
                .map(id -> host.Host.current().store().find("tsrbd_msgchannel", Long.valueOf(id)))
                .anyMatch(channel -> channel != null && channelNumber.equals(channel.getString("number")));
    }

    /** The message form takes these variable values (kept in its page cache as "variables"). */
    public static void updateVariable(IFormView msgTplView, Map<String, Object> variables) {
        msgTplView.getPageCache().put("variables", JSON.toJSONString(variables));
        ((FormView) msgTplView).say("variables " + JSON.toJSONString(variables));
    }
}
