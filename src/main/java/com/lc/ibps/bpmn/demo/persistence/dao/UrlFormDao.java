package com.lc.ibps.bpmn.demo.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;

/**
 * 自定义url表单 操作对象
 */
public interface UrlFormDao extends IDao<String, UrlFormPo> {
}
