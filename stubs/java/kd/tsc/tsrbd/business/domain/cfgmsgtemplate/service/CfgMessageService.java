// Stand-in for the base-data application's message template service: the variables an embedded message form fills its template with.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class CfgMessageService {

    /** The message form takes these variable values (kept in its page cache as "variables"). */
    public static void updateVariable(IFormView msgTplView, Map<String, Object> variables) {
        msgTplView.getPageCache().put("variables", JSON.toJSONString(variables));
        ((FormView) msgTplView).say("variables " + JSON.toJSONString(variables));
    }
}
