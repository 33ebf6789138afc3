// Stand-in for the platform's "do nothing" operation (metadata type "donothing"): runs only the plugins; its success message is the metadata's "message".
package kd.bos.entity.operate;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;

public class Donothing extends FormOperate {

    private final String successMsg;

    public Donothing(String operateKey, OperateOption option, FormView view, Map<String, Object> definition) {
        super(operateKey, option, view);
        this.successMsg = String.valueOf(definition.getOrDefault("message", "操作成功"));
    }

    public LocaleString getSuccessMsg() {
        return new LocaleString(successMsg);
    }
}
