/*
 * Fills ${...} placeholders in a template from a variable map. When multi-tenancy is enabled, it
 * first switches to the given tenant's context and data source, and afterwards restores the
 * logged-in tenant's data source.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 *
 * <pre>
 * 描述：用户数据交接记录 相关 工具类
 * </pre>
 *
 */
public class BpmUserDataHandoverLogUtil {

	/**
	 * 模板转换
	 * @param vars 待被替换值数据
	 * @param templateContext 模板文本
	 * @param tenantId 租户ID
	 */
	public static String transfer(Map<String, Object> vars, String templateContext, String tenantId){
		String context = null;
		if (TenantUtil.isTenantEnabled()) {
			try {
				// A null tenant id falls back to "-999" before that tenant is forced.
				tenantId = Optional.ofNullable(tenantId).orElse("-999");
				TenantContext.forceTenantObject(TenantQueryUtil.get(tenantId));
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(tenantId, TenantUtil.getProviderId());
				// The data source is switched only when the tenant has a non-blank alias;
				// otherwise the template is rendered on the current one.
				if(StringUtil.isNotBlank(dsAlias)){
					DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
				}

				context = internalTransfer(vars, templateContext);
			}catch(Exception e){
				throw new BaseException(e);
			}finally{
				// 恢复到登录者的租户
				DbContextHolder.setDataSource(TenantContext.getTenantDsAlias(), DbUtil.getCurDBtype());
				TenantContext.clearForceTenantObject();
			}
		} else {
			context = internalTransfer(vars, templateContext);
		}
		return context;
	}

	private static String internalTransfer(Map<String, Object> vars, String templateContext){
		String context = null;
		// A blank template yields null, and a null or empty vars map is replaced by an empty one.
		// The lazy (.*?) makes "${a}-${b}" match as two placeholders, a and b, rather than one.
		if (StringUtil.isNotBlank(templateContext)) {
			if (BeanUtils.isEmpty(vars)) {
				vars = new HashMap<>();
			}
			context = StringFormater.replaceByMapObject(templateContext, vars, "\\$\\{(.*?)\\}");
		}
		return context;
	}
}
