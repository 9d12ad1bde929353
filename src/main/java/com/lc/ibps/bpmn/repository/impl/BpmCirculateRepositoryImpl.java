/*
 * Stores and loads circulation records and joins them with their receiver rows, which a second
 * repository keeps. loadCascade reads the main record through the inherited get, using the query
 * DAO given here. It then attaches the receiver list found by that record's id. isRead asks the
 * receiver repository for rows that match a notification and a receiver, and reports the read flag
 * of the first match.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmCirculate;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;
import com.lc.ibps.bpmn.repository.BpmCirculateRecerRepository;
import com.lc.ibps.bpmn.repository.BpmCirculateRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：传阅表 处理实现类
 * </pre>
 */
@Repository
public class BpmCirculateRepositoryImpl extends AbstractRepository<String,BpmCirculatePo,BpmCirculate> implements BpmCirculateRepository {

	/**
	 * Returned by getQueryDao to the inherited repository. Spring sets it through the setter
	 * below.
	 */
	private BpmCirculateQueryDao bpmCirculateQueryDao;
	/**
	 * Receiver repository, used both for the cascade load and for read-status lookups.
	 */
	private BpmCirculateRecerRepository bpmCirculateRecerRepository;

	@Autowired
	public void setBpmCirculateQueryDao(BpmCirculateQueryDao bpmCirculateQueryDao) {
		this.bpmCirculateQueryDao = bpmCirculateQueryDao;
	}

	@Autowired
	public void setBpmCirculateRecerRepository(BpmCirculateRecerRepository bpmCirculateRecerRepository) {
		this.bpmCirculateRecerRepository = bpmCirculateRecerRepository;
	}

	/**
	 * Index name reported to the inherited repository code.
	 */
	public String getInternalElasticsearchIndex() {
		return "ibps_bpm_circulate";
	}

	@Override
	protected IQueryDao<String, BpmCirculatePo> getQueryDao() {
		return bpmCirculateQueryDao;
	}

	public String getInternalCacheName() {
		return "bpmCirculate";
	}

	public Class<BpmCirculatePo> getPoClass() {
		return BpmCirculatePo.class;
	}

	@Override
	public BpmCirculatePo loadCascade(String id) {
		// A null or empty id returns null without any query. The receiver list is fetched only
		// when the loaded record and its id are both non-empty, so a missing record also gives
		// null.
		BpmCirculatePo bpmCirculatePo = null;
		if(StringUtil.isNotEmpty(id)) {
			bpmCirculatePo = this.get(id);
			if (BeanUtils.isNotEmpty(bpmCirculatePo) && BeanUtils.isNotEmpty(bpmCirculatePo.getId())) {
				List<BpmCirculateRecerPo> bpmCirculateRecerPoList = bpmCirculateRecerRepository.findByMainId(bpmCirculatePo.getId());
				bpmCirculatePo.setBpmCirculateRecerPoList(bpmCirculateRecerPoList);
			}
		}
		return  bpmCirculatePo;
	}

	@Override
	public String isRead(String notifyId, String receiverId) {
		// With no matching receiver row the result is "Y", so a receiver absent from the list
		// counts as read. With several rows only the first row's flag counts: rows flagged N then
		// Y give N.
		List<BpmCirculateRecerPo> bpmCirculateRecerPos= bpmCirculateRecerRepository.findByMainIdRecId(notifyId,receiverId);
		String isRead;
		if(BeanUtils.isEmpty(bpmCirculateRecerPos)){
			isRead = "Y";
		}else{
			isRead = bpmCirculateRecerPos.get(0).getIsRead();
		}
		return isRead;
	}
}
