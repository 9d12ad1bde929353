/*
 * Keeps the per-node user-range rows of a process definition in step with that definition's nodes,
 * using the batch create, update and delete that AbstractDomain provides over the DAOs injected
 * through the setters. save builds candidate rows from the nodes and diffs them by node id against
 * the stored rows, then applies additions, updates and deletions in that order. copyBpmUserRange,
 * importBpmUserRange and handleUserRange put rows onto another definition id with fresh or null
 * ids, or prune rows whose node ids are no longer wanted. removeBpmUserRange deletes a
 * definition's rows one at a time. Several reads are wrapped in setForUpdate and removeForUpdate
 * on the repository.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeUserRange;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import com.lc.ibps.bpmn.repository.BpmUserRangeRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BpmUserRange extends AbstractDomain<String, BpmUserRangePo> {

    private static final long serialVersionUID = 1L;
    private BpmUserRangeDao bpmUserRangeDao;
    private BpmUserRangeQueryDao bpmUserRangeQueryDao;
    private BpmUserRangeRepository bpmUserRangeRepository;

    @Autowired
    public void setBpmUserRangeDao(BpmUserRangeDao bpmUserRangeDao) {
        this.bpmUserRangeDao = bpmUserRangeDao;
    }

    @Autowired
    public void setBpmUserRangeQueryDao(BpmUserRangeQueryDao bpmUserRangeQueryDao) {
        this.bpmUserRangeQueryDao = bpmUserRangeQueryDao;
    }

    @Autowired
    public void setBpmUserRangeRepository(BpmUserRangeRepository bpmUserRangeRepository) {
        this.bpmUserRangeRepository = bpmUserRangeRepository;
    }

    @Override
    protected void init() {

    }

    @Override
    public Class<BpmUserRangePo> getPoClass() {
        return BpmUserRangePo.class;
    }

    @Override
    protected IQueryDao<String, BpmUserRangePo> getInternalQueryDao() {
        return bpmUserRangeQueryDao;
    }

    @Override
    protected IDao<String, BpmUserRangePo> getInternalDao() {
        return bpmUserRangeDao;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.def";
    }

    /**
     * 保存数据库中的用户范围.
     *
     * @param defId
     * @param nodes
     */
    public void save(String defId, List<BpmDefineNode> nodes) {
    	// An empty or null node list returns before the stored rows are read, so existing rows for
    	// defId stay as they are.
    	if(BeanUtils.isEmpty(nodes)){
    		return;
    	}
        List<BpmUserRangePo> oldUserRanges = bpmUserRangeRepository.findByDefId(defId);
        List<BpmUserRangePo> newUserRanges = createUserRanges(defId, nodes);
        List<BpmUserRangePo> addPos = new ArrayList<>();
        List<BpmUserRangePo> updatePos = new ArrayList<>();
        List<String> deleteIds = new ArrayList<>();
        //这种情况为数据库中有存储记录，根据用户节点传过来的用户范围进行判断
        if(BeanUtils.isNotEmpty(newUserRanges) && BeanUtils.isNotEmpty(oldUserRanges)){
            analysisUserRange(newUserRanges, oldUserRanges, addPos, updatePos, deleteIds);
        }else if(BeanUtils.isEmpty(oldUserRanges)){ //这种情况为数据库中存储记录为空，前台可能为新流程,默认直接添加即可
            addPos.addAll(newUserRanges);
        }else if(BeanUtils.isEmpty(newUserRanges) && BeanUtils.isNotEmpty(oldUserRanges)){ //这种情况为前台可能为选人节点配置修改成非选人节点时,删除数据库对应的记录
            for(BpmUserRangePo oldUserRange : oldUserRanges){
                deleteIds.add(oldUserRange.getId());
            }
        }
        // Additions are applied first, then updates, then deletes, and each call is skipped when
        // its list is empty; when both the old and new lists are empty, nothing is written.
        if(BeanUtils.isNotEmpty(addPos))
            createBatch(addPos);
        if(BeanUtils.isNotEmpty(updatePos))
            updateBatch(updatePos);
        if(BeanUtils.isNotEmpty(deleteIds))
            deleteByIds(deleteIds.toArray(new String[0]));
    }



    /**
     * 分析用户范围.
     *
     * @param newUserRanges
     * @param oldUserRanges
     * @param addPos
     * @param updatePos
     * @param deleteIds
     */
    private void analysisUserRange(List<BpmUserRangePo> newUserRanges,
            List<BpmUserRangePo> oldUserRanges, List<BpmUserRangePo> addPos,
            List<BpmUserRangePo> updatePos, List<String> deleteIds) {
        // Holds node ids that have already been paired, so each new row matches at most one stored
        // row and a second stored row with the same node id gets deleted. For example, stored
        // {A,B} and new {A with a changed filter, C} give an update for A, a delete for B and an
        // add for C.
        List<String> recordIds = new ArrayList<>();
        for(BpmUserRangePo oldUserRange : oldUserRanges){
        	boolean isDelete = true;
            String nodeId = oldUserRange.getNodeId();
            for(BpmUserRangePo userRangePo : newUserRanges){
                if(userRangePo.getNodeId().equals(nodeId) && !recordIds.contains(userRangePo.getNodeId())){
                    recordIds.add(userRangePo.getNodeId());
                    
                    //过滤条件不为空时
                    if(StringUtil.isNotBlank(userRangePo.getFilter()) && !userRangePo.getFilter().equals(oldUserRange.getFilter())){
                    	// The stored id is copied onto the new row so the update overwrites the
                    	// existing record; an unchanged filter still counts as a match but writes
                    	// nothing.
                    	userRangePo.setId(oldUserRange.getId());
                        updatePos.add(userRangePo);
                    }
                    isDelete = false;
                    break;
                }
            }
            if(isDelete){
            	deleteIds.add(oldUserRange.getId());
            }
        }
        // New rows whose node id matched no stored row are inserted.
        for(BpmUserRangePo userRangePo : newUserRanges){
            if(!recordIds.contains(userRangePo.getNodeId()))
                addPos.add(userRangePo);
        }
    }

    /**
     * 创建用户范围
     * @param defId
     * @param nodes
     * @return List<BpmUserRangePo>
     */
    private List<BpmUserRangePo> createUserRanges(String defId, List<BpmDefineNode> nodes) {
        List<BpmUserRangePo> list = new ArrayList<>();
        for (BpmDefineNode node : nodes) {
            // Nodes with no user range or no attributes produce no row.
            if(BeanUtils.isEmpty(node.getUserRange()) || BeanUtils.isEmpty(node.getAttributes()))
                continue;
            // Only user-task and sign-task nodes count, and the node type is compared ignoring
            // case.
            if(!(node.getNodeType().equalsIgnoreCase(NodeType.USERTASK.getKey()) || node.getNodeType().equalsIgnoreCase(NodeType.SIGNTASK.getKey())))
                continue;
            //下拉框显示范围
            List<Attribute> attributes = node.getAttributes().stream().filter(attribute -> attribute.getName().equals("showSelectedUsers")).collect(Collectors.toList());
            // Only the first "showSelectedUsers" attribute is checked, and its value must equal
            // "Y" ignoring case.
            if(BeanUtils.isNotEmpty(attributes) && attributes.get(0).getValue().equalsIgnoreCase("Y")){
            	IBpmNodeUserRange userRange = node.getUserRange();
                // A blank filter yields no row, so every row this method returns carries a
                // non-blank filter.
                if(BeanUtils.isNotEmpty(userRange) && StringUtil.isNotBlank(userRange.getFilter())){
                	String nodeId = node.getId();
                    String filter = userRange.getFilter();
                    // The row starts with the range's own id, which analysisUserRange replaces
                    // with the stored id when it updates.
                    list.add(new BpmUserRangePo(userRange.getId(), defId, nodeId, userRange.getName(), filter));
                }
            }
        }
        return list;
    }


	/**
	 * 备份流程
	 * @param oldDefId
	 * @param newDefId
	 */
	public void copyBpmUserRange(String oldDefId,String newDefId){
        // The source read is bracketed by setForUpdate and removeForUpdate on the repository.
        bpmUserRangeRepository.setForUpdate();
		List<BpmUserRangePo> bpmUserRanges = bpmUserRangeRepository.findByDefId(oldDefId);
        bpmUserRangeRepository.removeForUpdate();
		if(BeanUtils.isEmpty(bpmUserRanges)){
			return ;
		}
		// The rows that were read are changed in place, with a new unique id and the target
		// definition id, so createBatch inserts copies and leaves the source definition's rows as
		// they were.
		for(BpmUserRangePo userRange : bpmUserRanges) {
			userRange.setId(UniqueIdUtil.getId());
			userRange.setDefId(newDefId);
		}
		createBatch(bpmUserRanges);
	}

    /**
     * 还原备份流程数据
     *
     * @param bpmDef
     */
    public void importBpmUserRange(BpmDefinePo bpmDef) {
        List<BpmUserRangePo> bpmUserRangePoList = bpmDef.getBpmUserRangePoList();
        if(BeanUtils.isNotEmpty(bpmUserRangePoList)){
            for(BpmUserRangePo userRangePo : bpmUserRangePoList){
                userRangePo.setId(null); //此处设置ID为空，为了保存时作为新的记录创建,而不是修改
                userRangePo.setDefId(bpmDef.getDefId());
            }
            // The rows are inserted with the ids set to null by the loop above.
            createBatch(bpmUserRangePoList);
        }
    }

    /**
     * 变更用户范围配置信息.
     * @param defId
     * @param oldDefId
     * @param nodeIdSet
     */
    public void handleUserRange(String defId, String oldDefId, Set<String> nodeIdSet) {
        List<BpmUserRangePo> userRangePos = null;
        // A blank oldDefId prunes the current definition's rows down to nodeIdSet; otherwise the
        // old definition's rows for those nodes are copied onto defId.
        if(StringUtil.isBlank(oldDefId)){
            //获取当前流程的用户范围信息
            bpmUserRangeRepository.setForUpdate();
            userRangePos = bpmUserRangeRepository.findByDefId(defId);
            bpmUserRangeRepository.removeForUpdate();
            if(BeanUtils.isEmpty(userRangePos))
                return;
            removeUserRange(userRangePos, nodeIdSet);
        }else{ //获取旧流程的用户范围信息并复制到当前流程
            bpmUserRangeRepository.setForUpdate();
            userRangePos = bpmUserRangeRepository.findByDefId(oldDefId);
            bpmUserRangeRepository.removeForUpdate();
            if(BeanUtils.isEmpty(userRangePos))
                return;
            copyUserRange(defId, nodeIdSet, userRangePos);
        }
    }

    /**
     * 删除无效的用户范围数据
     * @param userRangePos
     * @param nodeIdSet
     */
    private void removeUserRange(List<BpmUserRangePo> userRangePos, Set<String> nodeIdSet) {
        List<String> deleteIds = new ArrayList<>();
        for(BpmUserRangePo userRangePo : userRangePos){
            // Rows whose node id is in nodeIdSet are kept; all other rows are collected and
            // deleted in one batch.
            if(nodeIdSet.contains(userRangePo.getNodeId())){
                continue;
            }else{
                deleteIds.add(userRangePo.getId());
            }
        }
        if(BeanUtils.isNotEmpty(deleteIds))
            deleteByIds(deleteIds.toArray(new String[deleteIds.size()]));
    }

    /**
     * 复制用户范围信息
     * @param defId
     * @param nodeIdSet
     * @param userRangePos
     */
    private void copyUserRange(String defId, Set<String> nodeIdSet, List<BpmUserRangePo> userRangePos) {
        List<BpmUserRangePo> addUserRanges = new ArrayList<>();
        for(BpmUserRangePo userRangePo : userRangePos){
            // Only rows for node ids in nodeIdSet are copied, each with a new unique id under
            // defId.
            if(nodeIdSet.contains(userRangePo.getNodeId())){
                userRangePo.setId(UniqueIdUtil.getId());
                userRangePo.setDefId(defId);
                addUserRanges.add(userRangePo);
            }
        }
        if(BeanUtils.isNotEmpty(addUserRanges))
            createBatch(addUserRanges);
    }

    /**
     * 删除流程时清除用户范围信息.
     * @param defId
     */
    public void removeBpmUserRange(String defId) {
        // The rows are read without the setForUpdate bracket and are deleted with one delete call
        // each rather than in a batch.
        List<BpmUserRangePo> userRangePos = bpmUserRangeRepository.findByDefId(defId);
        if(BeanUtils.isEmpty(userRangePos))
            return;
        for(BpmUserRangePo userRangePo : userRangePos){
            delete(userRangePo.getId());
        }
    }

}
