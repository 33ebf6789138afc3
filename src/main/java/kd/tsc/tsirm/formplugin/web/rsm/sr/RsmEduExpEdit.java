/*
 * Controls the othschname field of an education record. The field is enabled and mandatory only
 * while schoolname points to the record whose id is OTHER_SCHOOL_ID, and disabled otherwise, both
 * when data is bound and when the school changes.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class RsmEduExpEdit extends HRDataBaseEdit {

	/**
	 * 学校“其他”的主键
	 */
	private static final long OTHER_SCHOOL_ID = 1386848073895945216L;

	@Override
	public void beforeBindData(EventObject event) {
		DynamicObject eduDy = getModel().getDataEntity();
		//学校不为空且是“其他”，其他学校才可进行编辑且必填
		if (!HRObjectUtils.isEmpty(eduDy)) {
			//学校获取
			DynamicObject schoolDy = eduDy.getDynamicObject("schoolname");
			// For any other school, or for none, the field is only disabled here; its mandatory
			// flag is left as it was.
			if (schoolDy != null && schoolDy.getLong("id") == OTHER_SCHOOL_ID) {
				mustInput(true);
				return;
			}
		}
		setEnable(false);
	}

	/**
	 * 其他学校必录
	 *
	 * @param idNeed 其他学校处填
	 */
	private void mustInput(boolean idNeed) {
		TextEdit otherSchoolName = this.getControl("othschname");
		otherSchoolName.setMustInput(idNeed);
		setEnable(idNeed);
	}

	private void setEnable(boolean isEnable) {
		this.getView().setEnable(isEnable, "othschname");
	}

	/**
	 * 字段值修改事件
	 *
	 * @param event 字段值修改事件
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs event) {
		String propName = event.getProperty().getName();
		if ("schoolname".equals(propName)) {
			DynamicObject newData = (DynamicObject) event.getChangeSet()[0].getNewValue();
			// A cleared school yields id 0, which does not equal OTHER_SCHOOL_ID, so it takes the
			// else branch.
			long id = newData == null ? 0L : newData.getLong("id");
			if (id == OTHER_SCHOOL_ID) {
				mustInput(true);
			} else {
				// The text is cleared before the field is made optional, so no stale other-school
				// name is kept once a listed school is chosen.
				this.getView().getModel().setValue("othschname", "");
				mustInput(false);
			}
		}
	}
}
