package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程表单权限 DAO实现
 * </pre>
 */
@Repository
public class BpmFormRightsDaoImpl extends MyBatisDaoImpl<String, BpmFormRightsPo> implements BpmFormRightsDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmFormRightsQueryDaoImpl, because both use
        // BpmFormRightsPo's fully qualified class name.
        return BpmFormRightsPo.class.getName();
    }

}
