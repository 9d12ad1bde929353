/*
 * Runs the checks that decide whether a task may be rejected back to an earlier node, and sets who
 * will approve at the node it returns to. rejectValidation compares the parallel or inclusive
 * gateway around the source and target nodes. continuousReject and rejectContinueException read
 * the node's continuous-reject flag. rejectionTimes caps how often a reject button may be used,
 * and rejectApproveMode puts approvers for the destination node on the finish command. A check
 * refuses by throwing BaseException with a StateEnum code and text. The methods share no state,
 * and each call fetches its beans through AppUtil.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * bpm 驳回判断 工具类
 *
 */
public class BpmRejectUtil {

    private static final Logger logger = LoggerFactory.getLogger(BpmRejectUtil.class);

    public static void rejectValidation(String procDefId, String srcNodeId, String tarNodeId) {

        //判断 输出节点 有没有匹配的网关 和目标驳回节点 的网关匹配
        String getway1 = BpmUtil.readBetweenParallelOrInclusiveGateway(procDefId, srcNodeId);
        // Each lookup gives the parallel or inclusive gateway that encloses the node, or blank if
        // there is none.
        String getway2 = BpmUtil.readBetweenParallelOrInclusiveGateway(procDefId, tarNodeId);
        // When neither node sits inside such a gateway, no gateway boundary is crossed and the
        // reject is allowed.
        if (StringUtil.isBlank(getway1) && StringUtil.isBlank(getway2)) {
            return;
        } else {

            //出度没网关,入度是网关
            if (StringUtil.isBlank(getway1) && StringUtil.isNotBlank(getway2)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("{} is not support to reject to {}", srcNodeId, tarNodeId);
                }
                // Refused: the reject would go from outside into a parallel or inclusive branch.
                throw new BaseException(StateEnum.ERROR_BPMN_REJECT_INTO_PARALLEL_INCLUSIVE.getCode(), StateEnum.ERROR_BPMN_REJECT_INTO_PARALLEL_INCLUSIVE.getText());

            } else if (StringUtil.isNotBlank(getway1) && StringUtil.isBlank(getway2)) {
                //出度是网关,目标节点入度不是网关

                if (logger.isDebugEnabled()) {
                    logger.debug("{} is not support to reject to {}", srcNodeId, tarNodeId);
                }

                // Refused: the reject would go from inside a parallel or inclusive branch to a
                // node outside it.
                throw new BaseException(StateEnum.ERROR_BPMN_REJECT_TO_OUT_OF_PARALLEL_INCLUSIVE.getCode(), StateEnum.ERROR_BPMN_REJECT_TO_OUT_OF_PARALLEL_INCLUSIVE.getText());

            } else if (StringUtil.isNotBlank(getway1) && StringUtil.isNotBlank(getway2)) {
                //出度是网关,目标节点入度是网关
                IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
                //从当前节点的输入节点往回查找目标节点
                IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(procDefId, srcNodeId);
                // Both nodes are inside gateways, so the search walks backwards from the source's
                // incoming nodes. The visited set starts empty for each check.
                List<IBpmNodeDefine> incomeNodes = nodeDefine.getIncomeNodeList();
                String nodeId = findTargetNodeUtilGatway(incomeNodes, new HashSet<>(), tarNodeId);
                // The search returns the target id only if it reaches the target before any
                // parallel or inclusive gateway. Otherwise it returns a gateway id or null.
                // Example: S <- A <- G (parallel gateway) <- T gives G, so a reject from S to T is
                // refused.
                if (!tarNodeId.equals(nodeId)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("{} is not support to reject to {}", srcNodeId, tarNodeId);
                    }
                    IBpmNodeDefine targetNodeDefine = bpmDefineReader.getNode(procDefId, tarNodeId);
                    // The target node's name is put into the message text through String.format
                    // and is also passed as an argument.
                    throw new BaseException(StateEnum.ERROR_BPMN_REJECT_TO_NODE.getCode(), String.format(StateEnum.ERROR_BPMN_REJECT_TO_NODE.getText(), targetNodeDefine.getName()), targetNodeDefine.getName());
                }
            }
        }
    }

    /**
     * 沿输入节点往回查找，直到目标节点或并行/包容网关
     */
    private static String findTargetNodeUtilGatway(List<IBpmNodeDefine> incomeNodes, Set<String> readedSet, String tarNodeId) {

        // Stays null unless a gateway is met or a recursive call returns a non-blank id.
        String  incomeGatewayNodeId  = null;

        for (IBpmNodeDefine incomeNode : incomeNodes) {
            // readedSet is shared by all recursive calls, so a node reached on two paths or inside
            // a loop is handled only once. On meeting one, the rest of this incoming list is
            // skipped.
            if (readedSet.contains(incomeNode.getNodeId())) {
                break;
            }
            readedSet.add(incomeNode.getNodeId());
            // A parallel or inclusive gateway ends this branch. Its id is returned, and the
            // remaining siblings are not examined.
            if (NodeType.PARALLELGATEWAY.equals(incomeNode.getType()) || NodeType.INCLUSIVEGATEWAY.equals(incomeNode.getType())) {

                incomeGatewayNodeId = incomeNode.getNodeId();
                break;
            }

            if (incomeNode.getNodeId().equals(tarNodeId)) {
                return tarNodeId;
            } else {
                List<IBpmNodeDefine> incomeNodes0 = incomeNode.getIncomeNodeList();
                // Depth-first step into this node's own incoming nodes. The first non-blank
                // result, whether it is the target or a gateway id, ends the whole search.
                incomeGatewayNodeId  = findTargetNodeUtilGatway(incomeNodes0, readedSet, tarNodeId);
                if (StringUtil.isNotBlank(incomeGatewayNodeId)) {
                    return incomeGatewayNodeId;
                }
            }
        }

        return incomeGatewayNodeId;
    }

    /**
     * 连续驳回到上一节点异常
     * @param node
     * @param instId
     */
    public static void continuousReject(IBpmNodeDefine node,String instId){
        // With no local node properties there is no continuous-reject setting, so nothing is
        // checked.
        NodeAttributes localNodeProperties = node.getLocalProperties();
        if (BeanUtils.isEmpty(localNodeProperties)){
            return;
        }
        Boolean continuousReject=localNodeProperties.getContinuousReject();
        // The check only runs when the flag is explicitly false. A null or true flag allows
        // repeated rejects.
        if (BeanUtils.isEmpty(continuousReject) || continuousReject){
            return;
        }
        BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);
        List<BpmApprovePo> records = bpmApproveRepository.getByInstId(instId);
        // At least two approval records are needed, because the entry before the last one is read
        // as the previous action.
        if (BeanUtils.isEmpty(records) || records.size() < 2) {
            return;
        }
        BpmApprovePo previousAction = records.get(records.size() - 2);
        if(BeanUtils.isEmpty(previousAction)  ){
            return;
        }
        // If that previous action was a plain reject, a reject to start or a reject to previous, a
        // second reject in a row is refused.
        if (previousAction.getStatus().equals(NodeStatus.REJECT.getKey()) ||previousAction.getStatus().equals(NodeStatus.REJECT_TO_START.getKey())||previousAction.getStatus().equals(NodeStatus.REJECT_TO_PREVIOUS.getKey())){
            throw new BaseException(StateEnum.ERROR_BPMN_REJECT_NO_FALLBACK_NODES_CURRENTLY.getCode(), StateEnum.ERROR_BPMN_REJECT_NO_FALLBACK_NODES_CURRENTLY.getText());
        }
    }
    /**
     * 驳回操作次数
     * @param currNode
     * @param instId
     * @param rejectMode
     */
    public static void  rejectionTimes(IBpmNodeDefine currNode,String instId,String rejectMode){
        // The first button whose code equals rejectMode is taken as the reject button. Without
        // one, no limit applies.
        Button rejectButton = null;
        //判断该按钮是否配置了驳回策略
        List<Button> buttons = currNode.getButtonList();
        for (Button button : buttons) {
            if (button.getCode().equals(rejectMode)) {
                rejectButton = button;
                break;
            }
        }
        if(Objects.isNull(rejectButton)){
            return;
        }
       // A limit of 0 means the number of uses is unlimited.
       int operationTimes = rejectButton.getOperationTimes();
        if (BeanUtils.isEmpty(operationTimes) || operationTimes==0){
           return;
        }
       //获取该节点oper_mode 被驳回的审批数据
        BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);

        String enableOperationTimes = rejectButton.getEnableOperationTimes();
        // The limit is enforced only when enableOperationTimes is exactly "Y".
        if (StringUtil.isNotBlank(enableOperationTimes) && enableOperationTimes.equals("Y")){
            List<BpmApprovePo> rejects = bpmApproveRepository.findByInstNodeId(instId, currNode.getNodeId(), rejectMode);
            // Counts the approval records for this instance, node and mode. Example: a limit of 2
            // with two records already present gives 2 >= 2, so the reject is refused.
            if (BeanUtils.isNotEmpty(rejects) &&  rejects.size()>= operationTimes){
                throw new BaseException(StateEnum.ERROR_BPMN_REJECT_NO_FALLBACK_NODES_CURRENTLY.getCode(), StateEnum.ERROR_BPMN_REJECT_NO_FALLBACK_NODES_CURRENTLY.getText());
            }
        }
    }

    /**
     * 驳回策略
     * @param currNode
     * @param destinationNode
     * @param cmd
     * @param rejectMode
     * @param task
     */
    public static void rejectApproveMode(IBpmNodeDefine currNode, String destinationNode, IbpsTaskFinishCmd cmd,String rejectMode,IBpmTask task){
        //根据驳回按钮的审批模式(orig/new)指定目标节点的审批人
        List<Button> buttons = currNode.getButtonList();
        // The matching reject button's approveMode decides who approves at the destination node. A
        // missing button or a blank mode leaves the command unchanged.
        Button rejectButton = null;
        for (Button button : buttons) {
            if (button.getCode().equals(rejectMode)) {
                rejectButton = button;
                break;
            }
        }
        if (BeanUtils.isEmpty(rejectButton)){
            return;
        }
        String approveMode = rejectButton.getApproveMode();
        if (StringUtil.isBlank(approveMode) ){
            return;
        }
        List<BpmIdentity> identitys = new ArrayList<>();
        //目标节点所有审批人
        BpmExecRepository bpmExecRepository = AppUtil.getBean(BpmExecRepository.class);
        List<BpmExecPo> execPoList = bpmExecRepository.findBpmIdentityByIdNodeId(task.getProcInstId(), destinationNode);

        // If the destination node has no execution history, no approver is set.
        if (BeanUtils.isEmpty(execPoList)){
            return;
        }

        if (approveMode.equals("orig")){
            BpmTaskChangeRepository bpmTaskChangeRepository = AppUtil.getBean(BpmTaskChangeRepository.class);
            // In "orig" mode, the owner on the first task-change record for the destination node
            // is used. If there is no change record, the executor of the last execution record is
            // used.
            List<BpmTaskChangePo> changePos = bpmTaskChangeRepository.findByInstNode(task.getProcInstId(), destinationNode, null);

            BpmIdentity bpmIdentity;
            if (BeanUtils.isEmpty(changePos)){
                bpmIdentity = new DefaultBpmIdentity(execPoList.get(execPoList.size() - 1).getExerId(), null, "employee");
            }else{
                bpmIdentity = new DefaultBpmIdentity(changePos.get(0).getOwnerId(), null, "employee");
            }
            identitys.add(bpmIdentity);
        } else if (approveMode.equals("new")) {
            // In "new" mode, the executor of the first execution record is used.
            BpmIdentity bpmIdentity = new DefaultBpmIdentity(execPoList.get(0).getExerId(), null, "employee");
            identitys.add(bpmIdentity);
        }
        // For any other non-blank approveMode, the identity list is still passed here, but it is
        // empty.
        cmd.addBpmIdentity(destinationNode, identitys);
    }

    /**
     * 当前驳回按钮操作节点的 连续驳回属性配置
     * @param currNode
     */
    public static void rejectContinueException(IBpmNodeDefine currNode){
        // Works the opposite way to continuousReject: here a continuous-reject flag set to true
        // refuses the operation straight away.
        NodeAttributes localNodeProperties = currNode.getLocalProperties();
        if (BeanUtils.isEmpty(localNodeProperties)){
            return;
        }
        Boolean continuousReject=localNodeProperties.getContinuousReject();
        if (BeanUtils.isNotEmpty(continuousReject) && continuousReject){
            throw new BaseException(StateEnum.ERROR_BPMN_REJECT_CONTINUE_NOT_NODE.getCode(), StateEnum.ERROR_BPMN_REJECT_CONTINUE_NOT_NODE.getText());
        }
    }
}
