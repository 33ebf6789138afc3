/*
 * Fills a sharer detail list from the "sharers" page cache held by the parent view, and passes
 * delete clicks to the shared helper together with that parent view. Deletions therefore work on
 * the same cached list that the header form uses.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;
import kd.tsc.tsirm.common.constants.talentpool.UserDto;

/**
 * @Description: 共享人明细
 */
public class SharerHeaderEdit extends AbstractListPlugin {

    private final TalentSharHelper talentSharHelper = TalentSharHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("deleteap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        final String key = source.getKey();
        if (HRStringUtils.equals("deleteap", key)) {
            // The parent view is passed instead of this one because the sharer cache lives on the
            // parent page.
            talentSharHelper.deleteUser(this, this.getView().getParentView(), this.getModel());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView mainView = this.getView().getParentView();
        List<UserDto> sharerList = TalentPoolMgtHelper.getUsers(mainView, UserDto.class, "sharers");
        // Unlike the header form, no view is passed, so the helper receives only the model to
        // fill.
        talentSharHelper.setSharerMessage(sharerList, this.getModel(), null);
    }
}
