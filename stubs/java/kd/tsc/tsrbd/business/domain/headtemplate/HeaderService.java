// Stand-in for the base-data application's resume header service: what the header page (tsirm_head_template) asks of the page type's own header, which the application implements.
package kd.tsc.tsrbd.business.domain.headtemplate;

import java.util.List;

import kd.bos.form.IFormView;

public interface HeaderService {

    /** The keys of the header's controls whose clicks the header handles. */
    List<String> getClickListeners();

    /** The keys of the header's controls hidden for this page type. */
    List<String> getHideItemList(IFormView view);

    /** Fills the header's data. */
    void initData(IFormView view);

    /** A click on one of the header's controls. */
    void click(IFormView view, String key);

    /** Keeps an uploaded photo (its address) as the record's photo. */
    void savePhoto(Long objId, String url);
}
