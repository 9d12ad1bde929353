/*
 * Domain service for the receivers of a circulated notice. deleteByMainIdNotIds removes a notice's
 * receivers except those whose IDs are in a keep-list, and deleteByMainId passes null to drop them
 * all. read marks a receiver's rows as read with the current time. Both paths load rows by notice
 * through the repository, then write through the base deleteByIds or update.
 */
package com.lc.ibps.bpmn.domain;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.repository.BpmCirculateRecerRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateRecerDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;

/**
 * BpmCirculateRecer 领域对象
 */
@Service
public class BpmCirculateRecer extends AbstractDomain<String, BpmCirculateRecerPo> {

	private static final long serialVersionUID = 1L;

	private BpmCirculateRecerDao bpmCirculateRecerDao;
	private BpmCirculateRecerQueryDao bpmCirculateRecerQueryDao;

	@Autowired
	public void setBpmCirculateRecerDao(BpmCirculateRecerDao bpmCirculateRecerDao) {
		this.bpmCirculateRecerDao = bpmCirculateRecerDao;
	}

	@Autowired
	public void setBpmCirculateRecerQueryDao(BpmCirculateRecerQueryDao bpmCirculateRecerQueryDao) {
		this.bpmCirculateRecerQueryDao = bpmCirculateRecerQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmCirculateRecerPo> getPoClass() {
		return BpmCirculateRecerPo.class;
	}

	@Override
	protected IDao<String, BpmCirculateRecerPo> getInternalDao() {
		return bpmCirculateRecerDao;
	}

	@Override
	protected IQueryDao<String, BpmCirculateRecerPo> getInternalQueryDao() {
		return bpmCirculateRecerQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "bpmCirculate";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmCirculateRecerRepository bpmCirculateRecerRepository;

	@Autowired
	public void setBpmCirculateRecerRepository(BpmCirculateRecerRepository bpmCirculateRecerRepository) {
		this.bpmCirculateRecerRepository = bpmCirculateRecerRepository;
	}

	public void deleteByMainId(String notifyId) {
		// With a null keep-list, every receiver row of the notice is deleted.
		deleteByMainIdNotIds(notifyId, null);
	}

	/**
	 * 删除传阅下不在 ids 中的接收人
	 */
	public void deleteByMainIdNotIds(String notifyId, List<String> ids) {
		List<BpmCirculateRecerPo> list = bpmCirculateRecerRepository.findByMainId(notifyId);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		List<String> delIds = new ArrayList<String>();
		for (BpmCirculateRecerPo po : list) {
			// Rows whose ID is in ids survive; an empty ids list removes every row, the same as
			// null.
			if (ids == null || !ids.contains(po.getId())) {
				delIds.add(po.getId());
			}
		}
		// When all rows are kept, deleteByIds is not called at all.
		if (!delIds.isEmpty()) {
			deleteByIds(delIds.toArray(new String[0]));
		}
	}

	/**
	 * 接收人阅读传阅
	 */
	public void read(String notifyId, String receiverId) {
		// Every row matching both the notice and the receiver is marked, so duplicate rows for one
		// receiver are each updated.
		List<BpmCirculateRecerPo> list = bpmCirculateRecerRepository.findByMainIdRecId(notifyId, receiverId);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmCirculateRecerPo po : list) {
			po.setIsRead("Y");
			// Each row gets its own new Date, and a row that was already read has its read time
			// overwritten.
			po.setReadTime(new java.util.Date());
			update(po);
		}
	}
}
