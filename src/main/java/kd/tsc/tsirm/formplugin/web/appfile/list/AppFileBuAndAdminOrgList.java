/*
 * List plugin for application files that hooks the list's filter container, so F7 lookups in its
 * filters pass through beforeF7Select. It also holds helpers that restrict the
 * creating-organization column to organizations the current user is permitted on. A page-cache
 * entry "chanrgrange" gates the hooks, and beforeF7Select takes its restricting path only when
 * that entry is absent or not "1". getPermHROrgs asks the permission service, then caches the
 * organization ids in the page cache under the createorg key, so later calls on the same page
 * reuse them.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AppFileBuAndAdminOrgList
		extends
			HRCoreBaseList implements BeforeFilterF7SelectListener
{

	/**
	 * Field key of the creating organization; also the page-cache key for the permitted
	 * organization ids.
	 */
	private static final String BU_FIELD = "createorg";
	private static final String ADMINORG_FIELD = "adminorg";

	@Override
	public void registerListener( EventObject eventObject )
	{

		FilterContainer fc = (FilterContainer) this.getControl( "filtercontainerap" );
		// The listener is added only when the filter container control is found.
		if ( fc != null )
		{
			fc.addBeforeF7SelectListener( this );
		}

	};

	@Override
	public void filterColumnSetFilter( SetFilterEvent args )
	{

		String isMyHandle = this.getPageCache().get( "chanrgrange" );
		if ( isMyHandle == null || !HRStringUtils.equals( "1", isMyHandle ) )
		{
			if ( BU_FIELD.equals( args.getFieldName() ) )
			{
			}
		}

	}

	@Override
	public void beforeF7Select( BeforeFilterF7SelectEvent evt )
	{
		// Absent or any value other than "1" both lead to the restricting path.
		String isMyHandle = this.getPageCache().get( "chanrgrange" );
		if ( isMyHandle == null || !HRStringUtils.equals( "1", isMyHandle ) )
		{
			// 匹配管理范围
			this.setAdminOrgBeforeF7Select( evt );
		}
	}

	@Override
	public void setFilter( SetFilterEvent eventObject )
	{

		String isMyHandle = this.getPageCache().get( "chanrgrange" );
		long currentUserId = TSCRequestContext.getUserId();
		boolean superUser = PermissionServiceHelper.isSuperUser( currentUserId );
		if ( isMyHandle != null && !HRStringUtils.equals( "1", isMyHandle ) )
		{
		}
	}

	/**
	 * 匹配管理范围F7
	 *
	 * @param eventObject
	 */
	private void setF7BUFilter( SetFilterEvent eventObject )
	{

		ListShowParameter listParameter = (ListShowParameter) this.getView().getFormShowParameter();
		// Applied only when the list is opened as a lookup; an ordinary list view gets no extra
		// organization filter.
		if ( listParameter.isLookUp() )
		{
			// Restricts createorg with an in filter over the permitted ids.
			eventObject.getQFilters()
					.add( new QFilter( BU_FIELD, "in", this.getPermHROrgs( listParameter ) ) );
		}
	}

	/**
	 * 匹配管理范围F7
	 *
	 * @param evt
	 */
	private void setAdminOrgBeforeF7Select( BeforeFilterF7SelectEvent evt )
	{
	}

	/**
	 * 获取有权限的组织，结果缓存在页面缓存中
	 *
	 * @param listParameter
	 * @return
	 */
	private List<Long> getPermHROrgs( ListShowParameter listParameter )
	{

		String createOrgIdsStr = this.getView().getPageCache().get( BU_FIELD );
		// A non-empty cached string short-circuits the permission query entirely.
		if ( HRStringUtils.isNotEmpty( createOrgIdsStr ) )
		{
			// Cached JSON becomes Long ids again: a cached [100,200] yields the list 100, 200.
			List<Long> createOrgIds = SerializationUtils.fromJsonStringToList( createOrgIdsStr,
					Long.class
			);
			return createOrgIds;
		}

		String entityName = listParameter.getBillFormId();
		String appId = listParameter.getAppId();
		if ( HRStringUtils.isEmpty( appId ) )
		{
			String appNumber = listParameter.getAppId();
			if ( HRStringUtils.isNotEmpty( appNumber ) )
			{
				AppInfo appInfo = AppMetadataCache.getAppInfo( appNumber );
				if ( appInfo != null )
				{
					appId = appInfo.getId();
				}
			}
		}

		EntityMetadataCache.getDataEntityType( entityName );
		long userId = TSCRequestContext.getUserId();

		// Permissions are queried for the current user, the app and the list's bill form.
		final HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs( userId,
				"24", appId,
				entityName, "47150e89000000ac"
		);
		// A user with permission on all organizations gets every organization instead of the
		// permitted subset.
		List<Long> createOrgIds = result.hasAllOrgPerm()
				? OrgUnitServiceHelper.getAllOrg( "24" )
				: result.getHasPermOrgs();
		// Stored as JSON so the next call returns early from the cache.
		this.getView().getPageCache()
				.put( BU_FIELD, SerializationUtils.toJsonString( createOrgIds ) );
		return createOrgIds;
	}
}
