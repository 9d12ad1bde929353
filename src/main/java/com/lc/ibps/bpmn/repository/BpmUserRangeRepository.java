package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmUserRange;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;

import java.util.List;

/**
 * 流程人员范围的Repository接口
 *
 */
public interface BpmUserRangeRepository extends IRepository<String, BpmUserRangePo, BpmUserRange> {

    /**
     *通过流程id获取
     * @param defId
     * @return
     */
    List<BpmUserRangePo> findByDefId(String defId);

    /**
     *通过流程id和节点id获取
     * @param defId
     * @param nodeId
     * @return
     */
    BpmUserRangePo findByDefIdNodeId(String  defId ,String  nodeId );
}
