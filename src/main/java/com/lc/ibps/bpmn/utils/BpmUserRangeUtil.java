/*
 * Copies a node's user-selection settings into a result map when a jump type is chosen, putting
 * "N" in place of any blank setting. It adds the stored user-range filter for the definition and
 * node only when anybody-selection is off and the show flag is on. The repository is fetched from
 * the application context once, when the class loads.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import com.lc.ibps.bpmn.repository.BpmUserRangeRepository;

import java.util.Map;

public class BpmUserRangeUtil {

    private static BpmUserRangeRepository bpmUserRangeRepository = (BpmUserRangeRepository) AppUtil.getBean(BpmUserRangeRepository.class);

    public static void getBuildUserConfiguration(NodeAttributes nodeAttributes, Map<String, Object> resultMap, String defId, String nodeId) {
        // Nothing is added unless "jumpTypeSelect" is present and its string form contains no "N".
        if (resultMap.containsKey("jumpTypeSelect") && !resultMap.get("jumpTypeSelect").toString().contains("N")) {
            resultMap.put("singleSelectedUsers", StringUtil.isNotBlank(nodeAttributes.getSingleSelectedUsers()) ? nodeAttributes.getSingleSelectedUsers() : "N");
            resultMap.put("anyBodySelectedUsers", StringUtil.isNotBlank(nodeAttributes.getAnyBodySelectedUsers()) ? nodeAttributes.getAnyBodySelectedUsers() : "N");
            resultMap.put("showSelectedUsers", StringUtil.isNotBlank(nodeAttributes.getShowSelectedUsers()) ? nodeAttributes.getShowSelectedUsers() : "N");
            // The filter lookup is skipped when either flag is blank, when anybody-selection is
            // "Y", or when the show flag is "N". For example, anybody "N" with show "Y" goes on to
            // the lookup.
            if (StringUtil.isBlank(nodeAttributes.getAnyBodySelectedUsers()) || StringUtil.isBlank(nodeAttributes.getShowSelectedUsers()) || nodeAttributes.getAnyBodySelectedUsers().equals("Y") || nodeAttributes.getShowSelectedUsers().equals("N")) {
                return;
            }

            BpmUserRangePo bpmUserRangePo = bpmUserRangeRepository.findByDefIdNodeId(defId, nodeId);
            if (BeanUtils.isNotEmpty(bpmUserRangePo) && StringUtil.isNotBlank(bpmUserRangePo.getFilter())) {
                resultMap.put("filter", bpmUserRangePo.getFilter());
            }

        }
    }
}
