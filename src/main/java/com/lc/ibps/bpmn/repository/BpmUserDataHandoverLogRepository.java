package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmUserDataHandoverLog;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverLogPo;

/**
 * 用户数据交接
 * 
 */
public interface BpmUserDataHandoverLogRepository
		extends IRepository<String, BpmUserDataHandoverLogPo, BpmUserDataHandoverLog> {

}
