/*
 * Stores links between process instances and business records. On create it fills in a default
 * form identifier, and it deletes links by business key together with form identifier.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelDao;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 对象功能:流程与业务关系实例 Service类
 */

@Service
public class BpmBusRel  extends AbstractDomain<String,BpmBusRelPo> {
	private static final long serialVersionUID = -7491418635149714536L;
	private BpmBusRelDao bpmBusRelDao;
	private BpmBusRelQueryDao bpmBusRelQueryDao;
	
	@Autowired
	public void setBpmBusRelDao(BpmBusRelDao bpmBusRelDao) {
		this.bpmBusRelDao = bpmBusRelDao;
	}
	@Autowired
	public void setBpmBusRelQueryDao(BpmBusRelQueryDao bpmBusRelQueryDao) {
		this.bpmBusRelQueryDao = bpmBusRelQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmBusRelPo> getPoClass() {
		return BpmBusRelPo.class;
	}
	@Override
	protected IDao<String, BpmBusRelPo> getInternalDao() {
		return bpmBusRelDao;
	}
	@Override
	protected IQueryDao<String, BpmBusRelPo> getInternalQueryDao() {
		return bpmBusRelQueryDao;
	}
	@Override
	public void create(BpmBusRelPo po) {
		// An empty form identifier is replaced with "TABLE_UNCREATED" before insert, so rows
		// created here always carry a non-empty value.
		if(StringUtil.isEmpty(po.getFormIdentify())){
			po.setFormIdentify("TABLE_UNCREATED");
		}
		super.create(po);
	}

	public void delByBusKey(BpmBusRelPo po,boolean isNumber) {
		// Only the business key and form identifier of the given object select the rows to delete.
		String businessKey = po.getBusinesskey();
		String formIdentity = po.getFormIdentify();
		bpmBusRelDao.delByBusKey(businessKey,formIdentity);
	}
}
