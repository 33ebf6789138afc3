/*
 * Fills a read-only detail form for a flow lock on an application file from a serialized lock
 * passed in by the opener. preOpenForm forces view status. Then afterCreateNewData deserializes
 * the "data" custom parameter as tsirm_appfileflowlock objects and reads the first one. It looks
 * up the application file and the locker user, and writes position, locker, lock time and
 * remaining time into the model. Nothing is set when the parameter is empty or yields no objects.
 */
package kd.tsc.tsirm.formplugin.web.appfile.flowlock;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

/**
 * 
 * @description 流程锁定详情
 *
 */
public class AppFileFlowLockInfoPlugin
	extends
		HRDynamicFormBasePlugin
{

	@Override
	public void preOpenForm( PreOpenFormEventArgs ee )
	{
		// View status keeps the filled-in fields from being edited.
		ee.getFormShowParameter().setStatus( OperationStatus.VIEW );
	}

	@Override
	public void afterCreateNewData( EventObject eventObject )
	{

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String data = (String) formShowParameter.getCustomParam( "data" );
		if ( HRStringUtils.isNotEmpty( data ) )
		{
			// Each deserialized element is cast to DynamicObject to build a typed array.
			DynamicObject[] flowLocks = Arrays
					.stream(
							DynamicObjectSerializeUtil.deserialize( data,
									EntityMetadataCache.getDataEntityType( "tsirm_appfileflowlock" ) ) )
					.map( dyn -> (DynamicObject) dyn ).toArray( DynamicObject[]::new );

			if ( flowLocks.length > 0 )
			{
				// Only the first lock is shown; any further entries are ignored.
				String appFileId = flowLocks[0].getString( "appfile.id" );
				Date lockTime = flowLocks[0].getDate( "locktime" );
				Date autoUnLockTime = flowLocks[0].getDate( "autounlocktime" );
				String lockerId = flowLocks[0].getString( "locker.id" );

				DynamicObject appFile = AppFileHelper.queryOne( Long.parseLong( appFileId ) );
				Map<String, Object> userInfo = UserServiceHelper
						.getUserInfoByID( Long.parseLong( lockerId ) );

				String posNumber = appFile.getString( "position.number" );
				String posName = appFile.getString( "position.name" );

				// Name comes first, then number: a position named Engineer with number P001 is
				// shown as Engineer/P001.
				this.getModel().setValue( "posname", String.format( "%s/%s", posName, posNumber ) );
				// Locale.ROOT keeps this formatting independent of the user's locale.
				this.getModel().setValue( "locker",
						String.format( Locale.ROOT, "%s/%s", userInfo.get( "name" ),
								userInfo.get( "number" ) )
				);
				// Minute precision, so seconds of the lock time are dropped.
				this.getModel().setValue( "locktime",
						HRDateTimeUtils.format( lockTime, "yyyy-MM-dd HH:mm" )
				);

				// Remaining time runs from the current moment to the automatic unlock time, as
				// computed by AppFileHelper.calDuration.
				this.getModel().setValue( "remaintime",
						AppFileHelper.calDuration( new Date(), autoUnLockTime )
				);
			}

		}

	}

}
