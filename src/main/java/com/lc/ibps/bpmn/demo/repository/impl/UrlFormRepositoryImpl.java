/*
 * Spring repository for UrlForm built on AbstractRepository. It supplies the base class with the
 * persistence class, the query DAO and the cache name.
 */
package com.lc.ibps.bpmn.demo.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.demo.domain.UrlForm;
import com.lc.ibps.bpmn.demo.persistence.dao.UrlFormQueryDao;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;
import com.lc.ibps.bpmn.demo.repository.UrlFormRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 自定义url表单仓库服务实现类
 */
@Repository
public class UrlFormRepositoryImpl extends AbstractRepository<String, UrlFormPo, UrlForm> implements UrlFormRepository {

    private UrlFormQueryDao urlFormQueryDao;

    /**自定义url表单查询服务*/
    @Autowired
    public void setUrlFormQueryDao(UrlFormQueryDao urlFormQueryDao) {
        // Spring calls this setter; until it runs, getQueryDao returns null.
        this.urlFormQueryDao = urlFormQueryDao;
    }

    @Override
    public Class<UrlFormPo> getPoClass() {
        return UrlFormPo.class;
    }

    @Override
    protected IQueryDao<String, UrlFormPo> getQueryDao() {
        return urlFormQueryDao;
    }

    @Override
    public String getInternalCacheName() {
        // Every instance hands the base class the fixed cache name ibps.sys.
        return "ibps.sys";
    }
}
