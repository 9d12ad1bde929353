package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程动作定义 DAO实现
 * </pre>
 */
@Repository
public class BpmDefineActionSettingDaoImpl extends MyBatisDaoImpl<String, BpmDefineActionSettingPo> implements BpmDefineActionSettingDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // Statements resolve under BpmDefineActionSettingPo's full name; renaming the entity
        // breaks lookup unless the mapper follows.
        return BpmDefineActionSettingPo.class.getName();
    }

}
