package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程定义xml DAO实现
 * </pre>
 */
@Repository
public class BpmDefineXmlDaoImpl extends MyBatisDaoImpl<String, BpmDefineXmlPo> implements BpmDefineXmlDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This returns the same namespace as BpmDefineXmlQueryDaoImpl, since both take
        // BpmDefineXmlPo's fully qualified class name.
        return BpmDefineXmlPo.class.getName();
    }

}
