package kd.tsc.tsirm.formplugin.web.appfile.portrait;

import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * Shows or hides a control whose key equals a custom show-parameter name, read either from the
 * view's own parameters or from its parent view's. A missing parameter means visible, and any
 * non-Boolean value fails the cast.
 */
public class CommonPortraitUtil {
    public static void setCommonVisible(IFormView view, String flag) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object btnAfter = formShowParameter.getCustomParam(flag);
        Boolean addAfterFlag = Objects.isNull(btnAfter) ? Boolean.TRUE : (Boolean) btnAfter;
        view.setVisible(addAfterFlag, new String[]{flag});
    }

    public static void setCommonVisibleFromParentView(IFormView view, String flag) {
        // Reads the parent's parameters so that a child form follows the parent's visibility
        // settings.
        FormShowParameter formShowParameter = view.getParentView().getFormShowParameter();
        Object btnAfter = formShowParameter.getCustomParam(flag);
        Boolean addAfterFlag = Objects.isNull(btnAfter) ? Boolean.TRUE : (Boolean) btnAfter;
        view.setVisible(addAfterFlag, new String[]{flag});
    }
}
