// Stand-in for the platform form module's BO definition service API (not part of this project).
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 业务对象定义服务。
 */
public interface IBoDefService {

	/** 编码对应的业务对象定义（最新版本），不存在时数据为null */
	APIResult<BoDefPo> getByCode(String code);
}
