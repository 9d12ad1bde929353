package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：执行服务数据 DAO实现
 * </pre>
 */
@Repository
public class BpmExecDaoImpl extends MyBatisDaoImpl<String, BpmExecPo> implements BpmExecDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The namespace is BpmExecPo's fully qualified name, the same one BpmExecQueryDaoImpl
        // returns.
        return BpmExecPo.class.getName();
    }

	@Override
	public void removeByIds(List<String> ids) {
		// The list reaches the statement unchanged under "ids", and a null or empty list is not
		// checked here.
		this.deleteByKey("removeByIds", b().a("ids", ids).p());
	}

}
