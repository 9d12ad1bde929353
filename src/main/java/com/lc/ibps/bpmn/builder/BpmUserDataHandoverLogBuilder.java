/*
 * Turns a user-data handover message into log entities, one per handed-over item.
 * buildUserHandoverLogs picks one kind of data on the message: agents, tasks, approvals, task
 * changes, or otherwise a custom type. It builds a map of template variables for each item.
 * logHandle then passes that map with the handover's log template to
 * BpmUserDataHandoverLogUtil.transfer and wraps the resulting text in a BpmUserDataHandoverLogPo.
 * The instance repositories and definition reader are static fields looked up from the application
 * context when the class loads. The handover configuration must already be set on the message,
 * which templateHandle does, or no logs are built.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.BpmUserDataHandoverType;
import com.lc.ibps.bpmn.api.constant.BpmUserDataHandoverVars;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.model.statistics.handover.DefaultHandoverMessage;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmUserDataHandoverLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 * 描述：    用户交接日志构造者
 * </pre>
 */
public class BpmUserDataHandoverLogBuilder {

    private static Logger logger = LoggerFactory.getLogger(BpmUserDataHandoverLogBuilder.class);

    /**
     * 工作流实例表
     */
    private static BpmInstRepository bpmInstRepository = (BpmInstRepository) AppUtil.getBean(BpmInstRepository.class);
    /**
     * 历史工作流实例表
     */
    private static BpmInstHisRepository bpmInstHisRepository = (BpmInstHisRepository) AppUtil.getBean(BpmInstHisRepository.class);
    /**
     * 工作流定义读取接口
     */
    private static IBpmDefineReader bpmDefineReader = (IBpmDefineReader) AppUtil.getBean(IBpmDefineReader.class);

    /***
     * 构造交接记录
     *
     * @param handoverMessage
     * @return
     */
    public static List<BpmUserDataHandoverLogPo> buildUserHandoverLogs(DefaultHandoverMessage<?> handoverMessage) {
        // A null message, or one without handover configuration, yields an empty list, so every
        // later step can dereference the handover without a null check.
        if (BeanUtils.isEmpty(handoverMessage) || BeanUtils.isEmpty(handoverMessage.getHandover())) {
            return Collections.emptyList();
        }
        BpmUserDataHandoverPo handover = handoverMessage.getHandover();

        // With no log template there is nothing to render, so nothing is built. The debug line
        // records the current time as JSON and the handover type name.
        if (StringUtil.isBlank(handover.getLogTemplate())) {
            if (logger.isDebugEnabled()) {
                logger.debug("当前时间【{}】该交接【{}】消息模板为空，无法推送日志", JacksonUtil.toJsonString(new Date()), handover.getTypeName());
            }
            return Collections.emptyList();
        }

        // Only the first non-empty collection in this order is used. For example, a message
        // carrying both agents and tasks produces agent logs only. The custom branch runs only
        // when all four collections are empty and the type is not a built-in
        // BpmUserDataHandoverType. A built-in type with no data falls through to the empty list.
        if (BeanUtils.isNotEmpty(handoverMessage.getAgents())) {
            return buildAgentHandoverLogs(handoverMessage);
        } else if (BeanUtils.isNotEmpty(handoverMessage.getTasks())) {
            return buildTaskHandoverLogs(handoverMessage);
        } else if (BeanUtils.isNotEmpty(handoverMessage.getApproves())) {
            return buildApproveHandoverLogs(handoverMessage);
        } else if (BeanUtils.isNotEmpty(handoverMessage.getChanges())) {
            return buildChangeHandoverLogs(handoverMessage);
        } else if (!BpmUserDataHandoverType.contains(handoverMessage.getType())) {
            return buildCustomHandoverLogs(handoverMessage);
        }

        return Collections.emptyList();
    }

    /**
     * 自定义类型处理
     *
     * @param handoverMessage
     * @return
     */
    private static List<BpmUserDataHandoverLogPo> buildCustomHandoverLogs(DefaultHandoverMessage<?> handoverMessage) {
        // A custom type produces at most one log entry, since there is no item collection to
        // iterate.
        List<BpmUserDataHandoverLogPo> customHandoverLogs = new ArrayList<>();

        //日志模板变量获取
        Map<String, Object> vars = new HashMap<String, Object>();
        userVarsHandle(handoverMessage, vars);

        BpmUserDataHandoverPo handover = handoverMessage.getHandover();
        if (BeanUtils.isNotEmpty(handover)) {
            // The type name is the only variable added beyond the four user variables, so custom
            // templates can reference only these.
            vars.put(BpmUserDataHandoverVars.TYPE_NAME.getKey(), handover.getTypeName());
        }

        //组装并赋值
        logHandle(handoverMessage, customHandoverLogs, vars);

        return customHandoverLogs;
    }


    /**
     * 待办交接日志构造
     *
     * @param handoverMessage
     */
    private static List<BpmUserDataHandoverLogPo> buildTaskHandoverLogs(DefaultHandoverMessage<?> handoverMessage) {
        List<BpmTaskPo> tasks = handoverMessage.getTasks();
        if (BeanUtils.isEmpty(tasks)) {
            return Collections.emptyList();
        }

        List<BpmUserDataHandoverLogPo> pendingHandoverLogs = new ArrayList<>();
        // Each task gets its own variable map and its own log entry, appended to
        // pendingHandoverLogs in task order.
        for (BpmTaskPo task : tasks) {
            Map<String, Object> vars = generateTaskTemplateVariables(task, handoverMessage);
            logHandle(handoverMessage, pendingHandoverLogs, vars);
        }

        return pendingHandoverLogs;
    }

    /**
     * 已办交接日志构造
     *
     * @param handoverMessage
     */
    private static List<BpmUserDataHandoverLogPo> buildApproveHandoverLogs(DefaultHandoverMessage<?> handoverMessage) {
        List<BpmUserDataHandoverLogPo> approveHandoverLogs = new ArrayList<>();
        if (BeanUtils.isEmpty(handoverMessage.getApproves())) {
            return approveHandoverLogs;
        }

        // A set removes duplicate instance ids, since several approvals can belong to the same
        // process instance.
        Set<String> instIds = new HashSet<>();

        List<BpmApprovePo> approves = handoverMessage.getApproves();

        for (BpmApprovePo approve : approves) {
            if (BeanUtils.isNotEmpty(approve)) {
                // Null approvals are skipped here and again in the second loop.
                instIds.add(approve.getProcInstId());
            }
        }

        // One batch lookup covers all approvals. It searches both running and history instances,
        // so approvals on finished processes still resolve.
        Map<String, BpmInstPo> instMap = handleInstMap(new ArrayList<>(instIds));

        //已办消息数据准备
        for (BpmApprovePo approve : approves) {

            // Approvals without a task id are silently dropped and produce no log entry.
            if (BeanUtils.isEmpty(approve) || StringUtil.isBlank(approve.getTaskId())) {
                continue;
            }
            BpmInstPo inst = instMap.get(approve.getProcInstId());
            // Approvals whose instance is in neither the running nor the history table are
            // skipped.
            if (BeanUtils.isEmpty(inst)) {
                continue;
            }

            Map<String, Object> vars = generateInstTemplateVariables(inst, approve, handoverMessage);
            logHandle(handoverMessage, approveHandoverLogs, vars);
        }

        return approveHandoverLogs;
    }

    /**
     * 转办交接日志构造
     */
    private static List<BpmUserDataHandoverLogPo> buildChangeHandoverLogs(DefaultHandoverMessage<?> handoverMessage) {
        List<BpmTaskChangePo> changes = handoverMessage.getChanges();
        if (BeanUtils.isEmpty(changes)) {
            return Collections.emptyList();
        }

        List<String> instIds = new ArrayList<>();

        for (BpmTaskChangePo change : changes) {
            // Ids are collected as-is, so two changes on the same instance add the id twice. The
            // resulting map still holds one entry per id.
            instIds.add(change.getProcInstId());
        }

        Map<String, BpmInstPo> instMap = handleInstMap(instIds);

        List<BpmUserDataHandoverLogPo> changeHandoverLogs = new ArrayList<>();

        for (BpmTaskChangePo change : changes) {
            // Changes whose instance cannot be found are skipped, so the number of logs can be
            // smaller than the number of changes.
            BpmInstPo bpmInstPo = instMap.get(change.getProcInstId());
            if (BeanUtils.isEmpty(bpmInstPo)) {
                continue;
            }

            Map<String, Object> vars = generateTaskChangeTemplateVariables(change, bpmInstPo, handoverMessage);
            logHandle(handoverMessage, changeHandoverLogs, vars);
        }

        return changeHandoverLogs;
    }

    /**
     * 委托交接日志构造
     *
     * @param handoverMessage
     * @return
     */
    private static List<BpmUserDataHandoverLogPo> buildAgentHandoverLogs(DefaultHandoverMessage<?> handoverMessage) {

        if (BeanUtils.isEmpty(handoverMessage.getAgents())) {
            return Collections.emptyList();
        }

        List<BpmUserDataHandoverLogPo> agentHandoverLogs = new ArrayList<>();

        //委托消息数据准备
        for (BpmAgentPo agent : handoverMessage.getAgents()) {
            // Each agent record produces exactly one log entry.
            Map<String, Object> vars = generateAgentTemplateVariables(agent, handoverMessage);
            logHandle(handoverMessage, agentHandoverLogs, vars);
        }
        return agentHandoverLogs;
    }

    /**
     * 用户交接日志处理并赋值
     *
     * @param handoverMessage  交接消息模型
     * @param handoverLogs     返回集合
     * @param vars             模板变量
     */
    private static void logHandle(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> handoverLogs,
                               Map<String, Object> vars) {

        // The handover and recipient id and name stored on the log entity come straight from the
        // message, independent of the variable map.
        String handoverId = handoverMessage.getHandoverId();
        String handoverName = handoverMessage.getHandoverName();

        String recipientId = handoverMessage.getRecipientId();
        String recipientName = handoverMessage.getRecipientName();

        BpmUserDataHandoverPo handover = handoverMessage.getHandover();
        String template = handover.getLogTemplate();

        // An empty template appends nothing, leaving the caller's list unchanged.
        if (BeanUtils.isEmpty(template)) {
            return;
        }

        // The variables, template and message tenant id are handed to transfer. Its returned
        // string becomes the log content.
        String content = BpmUserDataHandoverLogUtil.transfer(vars, template, handoverMessage.getTenantId());

        BpmUserDataHandoverLogPo log = new BpmUserDataHandoverLogPo(handover.getType(), handover.getTypeName(),
                handoverId, handoverName,
                recipientId, recipientName,
                content);

        // Entries are appended to the list the caller passed in, which is how each build method
        // accumulates its results.
        handoverLogs.add(log);
    }

    /**
     * 委托
     *
     * @param agent
     * @return
     */
    private static Map<String, Object> generateAgentTemplateVariables(BpmAgentPo agent, DefaultHandoverMessage<?> handoverMessage) {
        // A null agent yields a null map instead of a map of variables.
        if (BeanUtils.isEmpty(agent)) {
            return null;
        }

        Map<String, Object> vars = new HashMap<>();

        //用户变量赋值
        userVarsHandle(handoverMessage, vars);

        // The agent title is the only agent-specific variable; the rest are the shared user
        // variables.
        vars.put(BpmUserDataHandoverVars.AGENT_TITLE.getKey(), agent.getTitle());

        return vars;
    }

    /**
     * 已办
     *
     * @param inst
     * @param approve
     * @return
     */
    private static Map<String, Object> generateInstTemplateVariables(BpmInstPo inst, BpmApprovePo approve,
                                                                     DefaultHandoverMessage<?> handoverMessage) {

        if (BeanUtils.isEmpty(inst)) {
            return null;
        }

        Map<String, Object> vars = new HashMap<>();

        //用户变量赋值
        userVarsHandle(handoverMessage, vars);

        // Both the task-subject and instance-subject variables take the instance subject. No task
        // id variable is set for approvals.
        vars.put(BpmUserDataHandoverVars.TASK_SUBJECT.getKey(), inst.getSubject());
        vars.put(BpmUserDataHandoverVars.INST_SUBJECT.getKey(), inst.getSubject());
        vars.put(BpmUserDataHandoverVars.INST_ID.getKey(), inst.getId());

        // The node name comes from the task name stored on the approval record, not from the
        // process definition.
        vars.put(BpmUserDataHandoverVars.NODE_NAME.getKey(), approve.getTaskName());

        return vars;
    }

    /**
     * 待办
     *
     * @param task
     * @return
     */
    private static Map<String, Object> generateTaskTemplateVariables(BpmTaskPo task, DefaultHandoverMessage<?> handoverMessage) {
        if (BeanUtils.isEmpty(task)) {
            return null;
        }

        //通过流程定义获取节点名称
        IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());

        Map<String, Object> vars = new HashMap<>();

        //用户变量赋值
        userVarsHandle(handoverMessage, vars);

        // The task subject fills both subject variables, so templates see the same text whichever
        // key they use.
        vars.put(BpmUserDataHandoverVars.TASK_SUBJECT.getKey(), task.getSubject());
        vars.put(BpmUserDataHandoverVars.INST_SUBJECT.getKey(), task.getSubject());
        vars.put(BpmUserDataHandoverVars.TASK_ID.getKey(), task.getId());
        vars.put(BpmUserDataHandoverVars.INST_ID.getKey(), task.getProcInstId());

        // The node name is resolved from the process definition using the task's definition id and
        // node id.
        vars.put(BpmUserDataHandoverVars.NODE_NAME.getKey(), node.getName());

        return vars;
    }

    /**
     * 转办
     *
     * @param change
     * @return
     */
    private static Map<String, Object> generateTaskChangeTemplateVariables(BpmTaskChangePo change, BpmInstPo bpmInstPo,
                                                                           DefaultHandoverMessage<?> handoverMessage) {
        if (BeanUtils.isEmpty(change)) {
            return null;
        }

        //通过流程定义获取节点名称
        IBpmNodeDefine node = bpmDefineReader.getNode(bpmInstPo.getProcDefId(), change.getNodeId());

        Map<String, Object> vars = new HashMap<>();

        //用户变量赋值
        userVarsHandle(handoverMessage, vars);


        // Subject, task id and instance id come from the change record. The definition id used for
        // the node lookup comes from the loaded instance.
        vars.put(BpmUserDataHandoverVars.TASK_SUBJECT.getKey(), change.getTaskSubject());
        vars.put(BpmUserDataHandoverVars.INST_SUBJECT.getKey(), change.getTaskSubject());

        vars.put(BpmUserDataHandoverVars.TASK_ID.getKey(), change.getTaskId());
        vars.put(BpmUserDataHandoverVars.INST_ID.getKey(), change.getProcInstId());

        vars.put(BpmUserDataHandoverVars.NODE_NAME.getKey(), node.getName());

        // A change type of exactly "assignee" renders as 代理. Any other value, including null,
        // renders as 转办.
        vars.put(BpmUserDataHandoverVars.ASSIGNEE_SHIFT.getKey(), "assignee".equals(change.getChangeType()) ? "代理" : "转办");

        return vars;
    }

    /**
     * 构造用户基础变量 <p>
     * 执行人变量信息获取并赋值
     *
     * @param handoverMessage 交接消息模型
     * @param vars            用户变量集合
     */
    private static void userVarsHandle(DefaultHandoverMessage<?> handoverMessage, Map<String, Object> vars) {

        //交接人
        vars.put(BpmUserDataHandoverVars.HANDOVER_ID.getKey(), handoverMessage.getHandoverId());
        // Every variable builder calls this first, so the handover and recipient id and name keys
        // are present in every template's variable map.
        vars.put(BpmUserDataHandoverVars.HANDOVER_NAME.getKey(), handoverMessage.getHandoverName());

        //接收人
        vars.put(BpmUserDataHandoverVars.RECIPIENT_ID.getKey(), handoverMessage.getRecipientId());
        vars.put(BpmUserDataHandoverVars.RECIPIENT_NAME.getKey(), handoverMessage.getRecipientName());
    }

    /**
     * 将交接模板设置到交接消息中，模板不存在时仅记录日志
     *
     * @param handoverMessage
     * @param bpmUserDataHandover
     */
    public static void templateHandle(DefaultHandoverMessage<?> handoverMessage, BpmUserDataHandoverPo bpmUserDataHandover) {

        // When no configuration row exists, only a debug line is written and the message keeps no
        // handover. buildUserHandoverLogs will then return an empty list for it.
        if (BeanUtils.isEmpty(bpmUserDataHandover)) {
            logger.debug("用户交接表IBPS_USER_DATA_HANDOVER不存在类型为【{}】的模板，请检查数据库",
                    handoverMessage.getType());
            return;
        }

        handoverMessage.setHandover(bpmUserDataHandover);
    }

    /**
     * 工作流实例处理并复制
     *
     * @param instIds 实例ID
     * @return 工作流实例
     */
    private static Map<String, BpmInstPo> handleInstMap(List<String> instIds) {
        // Running instances are loaded first, then history instances for the same ids.
        List<BpmInstPo> instPos = bpmInstRepository.findByIds(instIds);
        List<BpmInstHisPo> instHisPos = bpmInstHisRepository.findByIds(instIds);
        if (BeanUtils.isNotEmpty(instHisPos)) {
            for (BpmInstHisPo instHis : instHisPos) {
                if (BeanUtils.isNotEmpty(instHis)) {
                    BpmInstPo instPo = new BpmInstPo();
                    // Each history record is copied into a new BpmInstPo. BeanUtils.copyProperties
                    // here takes the target first and the source second.
                    BeanUtils.copyProperties(instPo, instHis);
                    instPos.add(instPo);
                }
            }
        }
        Map<String, BpmInstPo> instMap = new HashMap<>();

        for (BpmInstPo inst : instPos) {
            if (BeanUtils.isNotEmpty(inst)) {
                // The map is keyed by instance id. If an id appears among both running and history
                // records, the history copy is added later and replaces the running one.
                instMap.put(inst.getId(), inst);
            }
        }

        return instMap;
    }
}
