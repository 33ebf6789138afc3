/*
 * Backs a picker form for an elimination reason. Its reason field's F7 lookup is narrowed to one
 * reason group. Once the ensure operation succeeds, the form's data entity goes back to the
 * opening page and the form closes.
 */
package kd.tsc.tsirm.formplugin.web.appfile.elimination;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 
 * @description 消除原因选择界面插件
 *
 */
public class AppFileEliminatePlugin
	extends
		AbstractFormPlugin
	implements BeforeF7SelectListener
{
	private static final String KEY_OPENSURE = "ensure";
	/**
	 * Group id matched in beforeF7Select: only reasons whose group equals this value are offered
	 * in the lookup.
	 */
	private static final long KEY_ELIMINATE_REASON_TYPE_ID = 1020L;

	@Override
	// 注册事件
	public void registerListener( EventObject evt )
	{
		BasedataEdit eliminationReason = (BasedataEdit) this.getControl( "eliminationreason" );
		// This registration is what makes beforeF7Select run, so without it the group filter is
		// never applied.
		eliminationReason.addBeforeF7SelectListener( this );

	}

	@Override
	public void afterDoOperation( AfterDoOperationEventArgs afterDoOperationEventArgs )
	{
		// 确定操作成功后，将数据返回父页面并关闭
		if ( KEY_OPENSURE.equals( afterDoOperationEventArgs.getOperateKey() )
				&& afterDoOperationEventArgs.getOperationResult().isSuccess() )
		{
			// Reached only when the operate key is ensure and the result succeeded; a failed
			// ensure leaves the form open with its data.
			getView().returnDataToParent( this.getModel().getDataEntity() );
			getView().close();
		}

	}

	/**
	 * 
	 * @description F7消除原因动态过滤
	 */
	@Override
	public void beforeF7Select( final BeforeF7SelectEvent beforeF7SelectEvent )
	{
		// 消除理由类型的id 1020
		final QFilter qFilter = new QFilter( "group", "=", KEY_ELIMINATE_REASON_TYPE_ID );
		// Added to the event's custom filters, alongside any filters the lookup already carries.
		beforeF7SelectEvent.getCustomQFilters().add( qFilter );

	}
}
