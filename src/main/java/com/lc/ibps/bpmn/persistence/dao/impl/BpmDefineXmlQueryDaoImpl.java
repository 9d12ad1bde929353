package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程定义xml DAO实现
 * </pre>
 */
@Repository
public class BpmDefineXmlQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefineXmlPo> implements BpmDefineXmlQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This must stay equal to BpmDefineXmlDaoImpl's namespace, because both derive it from
        // BpmDefineXmlPo's class name.
        return BpmDefineXmlPo.class.getName();
    }

}
