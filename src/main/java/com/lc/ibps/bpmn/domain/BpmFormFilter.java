/*
 * Keeps the sub-data-rights filter options of a process definition as rows tied to a definition id
 * and, for node-level options, also to a node id. save replaces a definition's rows with new ones
 * built from the global form and the node forms of a BpmDefineSetting. copy and importFilters
 * insert rows for a definition taken from another definition or from imported data. Inserts and
 * deletes go through AbstractDomain's batch methods backed by the injected DAOs, and row lookups
 * go through the repository.
 */
package com.lc.ibps.bpmn.domain;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;
import com.lc.ibps.bpmn.repository.BpmFormFilterRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 表数据过滤处理实现类
 */
@Service
@Transactional
@SuppressWarnings("unused")
public class BpmFormFilter extends AbstractDomain<String, BpmFormFilterPo> {

    private static final long serialVersionUID = 1L;

    private BpmFormFilterDao bpmFormFilterDao;
    private BpmFormFilterQueryDao bpmFormFilterQueryDao;
    private BpmFormFilterRepository bpmFormFilterRepository;

    @Autowired
    public void setBpmFormFilterDao(BpmFormFilterDao bpmFormFilterDao) {
        this.bpmFormFilterDao = bpmFormFilterDao;
    }

    @Autowired
    public void setBpmFormFilterQueryDao(BpmFormFilterQueryDao bpmFormFilterQueryDao) {
        this.bpmFormFilterQueryDao = bpmFormFilterQueryDao;
    }

    @Autowired
    public void setBpmFormFilterRepository(BpmFormFilterRepository bpmFormFilterRepository) {
        this.bpmFormFilterRepository = bpmFormFilterRepository;
    }

    @Override
    protected void init() {

    }

    @Override
    public Class<BpmFormFilterPo> getPoClass() {
        return BpmFormFilterPo.class;
    }

    @Override
    protected IQueryDao<String, BpmFormFilterPo> getInternalQueryDao() {
        return bpmFormFilterQueryDao;
    }

    @Override
    protected IDao<String, BpmFormFilterPo> getInternalDao() {
        return bpmFormFilterDao;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.def";
    }

    /**
     * 根据defId删除数据
     *
     * @param defId
     */
    public void deleteByDefId(String defId) {
        // Loads the definition's rows with a null node id and deletes every returned row by id in
        // one call. When no rows come back, nothing is deleted.
        List<BpmFormFilterPo> options = bpmFormFilterRepository.findByDefIdNodeId(defId, null);
        if (BeanUtils.isNotEmpty(options)) {
            List<String> ids = Lists.newArrayList();
            for (BpmFormFilterPo po : options) {
                ids.add(po.getId());
            }
            removeByIdArray(ids.toArray(new String[0]));
        }
    }

    /**
     * 清除旧设置，重新保存
     *
     * @param defId   流程定义ID
     * @param setting 流程定义设置
     */
    public void save(String defId, BpmDefineSetting setting) {
        // 删除原有的。
        deleteByDefId(defId);

        // The old rows are removed first, so saving the same setting twice leaves a single set of
        // rows. The class-level @Transactional makes this delete and the batch insert below commit
        // or roll back together when called through Spring.
        List<BpmFormFilterPo> options = Lists.newArrayList();

        BpmDefineGlobal global = setting.getGlobal();
        // The global option comes from the global form and gets no node id. A missing global
        // section or global form yields null, and then no row is made.
        String globalOption = (BeanUtils.isEmpty(global) || BeanUtils.isEmpty(global.getGlobalForm())) ? null
                : global.getGlobalForm().getSubDataRights();
        if (JacksonUtil.isNotEmpty(globalOption)) {
            BpmFormFilterPo globalPo = new BpmFormFilterPo();
            globalPo.setDefId(defId);
            globalPo.setOption(globalOption);
            options.add(globalPo);
        }

        List<BpmDefineNode> nodes = setting.getNodes();
        for (BpmDefineNode node : nodes) {
            // Nodes without a form are skipped. A node row is added only when its subDataRights
            // passes JacksonUtil's non-empty test.
            if (BeanUtils.isEmpty(node.getForm())) {
                continue;
            }
            String nodeOption = node.getForm().getSubDataRights();
            if (JacksonUtil.isNotEmpty(nodeOption)) {
                BpmFormFilterPo nodePo = new BpmFormFilterPo();
                nodePo.setDefId(defId);
                nodePo.setNodeId(node.getId());
                nodePo.setOption(nodeOption);
                options.add(nodePo);
            }
        }

        // Nothing is inserted when neither the global form nor any node has options.
        if (BeanUtils.isNotEmpty(options)) {
            createBatch(options);
        }
    }

    /**
     * 复制数据
     *
     * @param oldDefId
     * @param newDefId
     */
    public void copy(String oldDefId, String newDefId) {
        List<BpmFormFilterPo> list = bpmFormFilterRepository.findByDefIdNodeId(oldDefId, null);
        if (BeanUtils.isEmpty(list)) {
            return;
        }
        List<BpmFormFilterPo> tmp = Lists.newArrayList();

        for (BpmFormFilterPo po : list) {
            // Each copy keeps the node id and the option but belongs to the new definition. The
            // old definition's rows are left as they are.
            tmp.add(new BpmFormFilterPo(newDefId, po.getNodeId(), po.getOption()));
        }

        createBatch(tmp);
    }

    /**
     * 保存导入流程定义中的过滤配置
     *
     * @param bpmDef
     */
    public void importFilters(BpmDefinePo bpmDef) {
        List<BpmFormFilterPo> pos = bpmDef.getBpmFormFilterPoList();
        if (BeanUtils.isNotEmpty(pos)) {
            for (BpmFormFilterPo po : pos) {
                // Ids carried in the imported data are cleared, and each row is pointed at the
                // definition's defId. This changes the objects held in the definition's own list
                // before they are inserted.
                po.setId(null);
                po.setDefId(bpmDef.getDefId());
            }
            createBatch(pos);
        }
    }
}
