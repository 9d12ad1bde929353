/*
 * Reads process definitions through keyed MyBatis statements and, on request, attaches each
 * definition's XML record, fetched from a separate XML query DAO by the definition id. get
 * attaches the XML whenever the definition is found, while getByDefKey and getByDefId do so only
 * when needXml is true. The XML DAO arrives by setter injection, so it must be wired before any of
 * those three methods runs. getMaxVersion builds a one-row query filter; the rest pass their
 * arguments straight to named statements.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BpmDefineQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefinePo> implements BpmDefineQueryDao {

	private static final long serialVersionUID = -6223424391566514967L;

	/**
	 * Set only through the autowired setter below; it stays null until the container calls that
	 * setter.
	 */
	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;
	
	public BpmDefineQueryDaoImpl() {
		super();
	}
	
	@Autowired
	public void setBpmDefineXmlQueryDao(BpmDefineXmlQueryDao bpmDefineXmlQueryDao) {
		this.bpmDefineXmlQueryDao = bpmDefineXmlQueryDao;
	}

	@Override
    public String getNamespace() {
        return BpmDefinePo.class.getName();
    }
	
	@Override
	public BpmDefinePo get(String id) {
		// The inherited lookup runs first; an empty result skips the XML fetch and is returned as
		// is.
		BpmDefinePo po = super.get(id);
		if(BeanUtils.isNotEmpty(po)) {
			po.setBpmDefineXmlPo((BpmDefineXmlPo)bpmDefineXmlQueryDao.get(po.getId()));
		}
		return po;
	}

	@Override
	public BpmDefinePo getByDefKey(String defKey, boolean needXml) {
		// Even with this statement, the XML record is fetched separately, and only when needXml is
		// set.
		BpmDefinePo po = this.getByKey("getByKeyWithXml", defKey);
		if(BeanUtils.isNotEmpty(po) && needXml) {
			po.setBpmDefineXmlPo((BpmDefineXmlPo)bpmDefineXmlQueryDao.get(po.getId()));
		}
		return po;
	}

	@Override
	public BpmDefinePo getByDefId(String defId, boolean needXml) {
		BpmDefinePo po = this.getByKey("getByIdWithXml", defId);
		if(BeanUtils.isNotEmpty(po) && needXml) {
			po.setBpmDefineXmlPo((BpmDefineXmlPo)bpmDefineXmlQueryDao.get(po.getId()));
		}
		return po;
	}

	@Override
	public Integer getMaxVersion(String defKey) {
		QueryFilter queryFilter = new DefaultQueryFilter();
		// Filters on DEF_KEY_ equal to defKey, passing the key as both values, and caps the result
		// at one row.
		queryFilter.addFilterWithRealValue("DEF_KEY_", defKey, defKey, QueryOP.EQUAL);
		queryFilter.addParamsFilter("pageNoCountKey", "0");
		queryFilter.setPageLimitOne();
		List<BpmDefinePo> entities = this.queryByQueryFilter("getMaxVersion", queryFilter);
		
		// No matching definition gives 0; otherwise it gives the version of the first row, e.g. a
		// first row with version 3 returns 3.
		return BeanUtils.isEmpty(entities)? 0 : entities.get(0).getVersion();
	}

	@Override
	public BpmDefinePo getByBpmnDefId(String bpmnDefId) {
		return this.getByKey("getByBpmnDefId", bpmnDefId);
	}

	@Override
	public List<BpmDefinePo> findByDefKey(String defKey) {
		return this.findByKey("findByDefKey", defKey);
	}

	@Override
	public List<BpmDefinePo> findByCreatorId(String userId) {
		return this.findByKey("findByCreatorId", userId);
	}

	@Override
	public List<BpmDefinePo> findHisByDefKey(String defKey) {
		return this.findByKey("findHisByDefKey", defKey);
	}

	@Override
	public BpmDefinePo getByBpmnDeployId(String bpmnDeployId) {
		return this.getByKey("getByBpmnDeployId", bpmnDeployId);
	}

	@Override
	public List<BpmDefinePo> findByMap(Map<String, Object> map) {
		return this.findByKey("findByMap", map);
	}

	@Override
	public List<BpmDefinePo> queryDef(Map<String, Object> map) {
		return this.findByKey("queryDef", map);
	}

	@Override
	public List<BpmDefinePo> findByBoCodes(String... boCodes) {
		// The varargs array is passed whole under the boCodes entry.
		return this.findByKey("findByBoCodes",  b().a("boCodes", boCodes).p());
	}

	@Override
	public BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId) {
		return this.getByKey("getCallActivity", b().a("parentDefId", parentDefId).a("parentNodeId", parentNodeId).a("srcDefId", srcDefId).p());
	}

	@Override
	public List<BpmDefinePo> findCallActivity(String parentDefId) {
		return this.findByKey("findCallActivity", parentDefId);
	}

}
