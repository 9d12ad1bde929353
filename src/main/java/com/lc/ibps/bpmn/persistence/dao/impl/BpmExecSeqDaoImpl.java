package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：执行路径 DAO实现
 * </pre>
 */
@Repository
public class BpmExecSeqDaoImpl extends MyBatisDaoImpl<String, BpmExecSeqPo> implements BpmExecSeqDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmExecSeqQueryDaoImpl, taken from BpmExecSeqPo's fully
        // qualified name.
        return BpmExecSeqPo.class.getName();
    }

}
