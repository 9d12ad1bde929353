package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmGuideQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmGuidePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程引导 DAO实现
 * </pre>
 */
@Repository
public class BpmGuideQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmGuidePo> implements BpmGuideQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmGuideDaoImpl, because both use BpmGuidePo's fully
        // qualified class name.
        return BpmGuidePo.class.getName();
    }

}
