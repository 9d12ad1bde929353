package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程表单权限 DAO实现
 * </pre>
 */
@Repository
public class BpmFormRightsQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFormRightsPo> implements BpmFormRightsQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmFormRightsDaoImpl, because both use BpmFormRightsPo's
        // fully qualified class name, which changes if it moves.
        return BpmFormRightsPo.class.getName();
    }

}
