/*
 * Domain object for guide records; it only supplies its DAO, query DAO and entity class, so
 * storage and reads come from AbstractDomain.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmGuideDao;
import com.lc.ibps.bpmn.persistence.dao.BpmGuideQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmGuidePo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程牵头定义 领域模型实现类
 * </pre>
 */
@Service
public class BpmGuide extends AbstractDomain<String, BpmGuidePo> {
	
	private static final long serialVersionUID = 8846842531824272439L;
	
	private BpmGuideDao bpmGuideDao;
	
	private BpmGuideQueryDao bpmGuideQueryDao;
	
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmGuideDao(BpmGuideDao bpmGuideDao) {
		this.bpmGuideDao = bpmGuideDao;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmGuideQueryDao(BpmGuideQueryDao bpmGuideQueryDao) {
		this.bpmGuideQueryDao = bpmGuideQueryDao;
	}

	@Override
	protected void init() {
		
	}

	@Override
	public Class<BpmGuidePo> getPoClass() {
		return BpmGuidePo.class;
	}

	@Override
	protected IDao<String, BpmGuidePo> getInternalDao() {
		return bpmGuideDao;
	}

	@Override
	protected IQueryDao<String, BpmGuidePo> getInternalQueryDao() {
		return bpmGuideQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses the same cache name as BpmFormRights.
		return "ibps.bpm.def";
	}

	
}
