// Stand-in for the platform form module's BO definition service (not part of this project): answers from IBPS_BO_DEF of stubs-schema.sql.
package com.lc.ibps.form.provider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;

/**
 * 业务对象定义服务。
 */
@Service
public class BoDefProvider implements IBoDefService {

	private BoStore boStore;

	@Autowired
	public void setBoStore(BoStore boStore) {
		this.boStore = boStore;
	}

	@Override
	public APIResult<BoDefPo> getByCode(String code) {
		return APIResult.call(() -> {
			return APIResult.success(boStore.getBoDef(code, null));
		});
	}
}
