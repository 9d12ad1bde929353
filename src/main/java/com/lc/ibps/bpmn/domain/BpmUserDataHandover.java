/*
 * Manages user data handover definitions and moves one user's workflow data to a recipient. save
 * checks a definition before it is stored: it fills the type from the name, rejects built-in type
 * keys, requires the SQL and the log template, and parses the query SQL. userHandover turns a
 * comma-separated scope into definitions. It sends each one to a built-in handler or to the custom
 * SQL path, and each path rewrites the handover user to the recipient in task assignments,
 * approvals, task changes or agent settings. Logs collected along the way are inserted in one
 * batch, then a notification is sent and every cache is flushed. One DefaultHandoverMessage is
 * shared by all handlers: init clears it per type, and each handler must put its records on it
 * before calling buildUserHandoverLogs.
 */
package com.lc.ibps.bpmn.domain;

import cn.hutool.core.collection.CollUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.PinyinUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmUserDataHandoverType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.TaskType;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.builder.BpmUserDataHandoverLogBuilder;
import com.lc.ibps.bpmn.model.statistics.handover.DefaultHandoverMessage;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverDao;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskTbl;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmUserDataHandoverRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;
import com.lc.ibps.bpmn.utils.BpmUserDataHandoverUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.components.querybuilder.support.parser.sql.SQLSnippetRuleParser;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction, so a runtime exception thrown by any handler
 * rolls back the writes made so far in that call. Exceptions caught inside this class, such as
 * those of the custom SQL path, do not cause a rollback.
 */
@Service
@Transactional
public class BpmUserDataHandover extends AbstractDomain<String, BpmUserDataHandoverPo> {
    private static final long serialVersionUID = 1L;

    private static Logger logger = LoggerFactory.getLogger(BpmUserDataHandover.class);

    /**
     * 用户数据移交DAO
     */
    private BpmUserDataHandoverDao bpmUserDataHandoverDao;

    /**
     * 用户数据移交查询DAO
     */
    private BpmUserDataHandoverQueryDao bpmUserDataHandoverQueryDao;

    /**
     * The repositories are used for reads; task and definition reads are wrapped in
     * setForUpdate/removeForUpdate so that only the query in between is issued with a row lock.
     */
    private BpmUserDataHandoverRepository bpmUserDataHandoverRepository;

    private BpmTaskAssignRepository bpmTaskAssignRepository;

    private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;

    private BpmTaskChangeRepository bpmTaskChangeRepository;

    private BpmTaskRepository bpmTaskRepository;

    private BpmAgentRepository bpmAgentRepository;

    private BpmApproveRepository bpmApproveRepository;

    private BpmApproveHisRepository bpmApproveHisRepository;

    /**
     * Domain objects that write the changed records: updateBatch for live rows, updateHis for
     * history approvals, createBatch for handover logs.
     */
    private BpmTaskAssign bpmTaskAssign;

    private BpmTaskChangeAssign bpmTaskChangeAssign;

    private BpmTaskChange bpmTaskChange;

    private BpmApprove bpmApprove;

    private BpmAgent bpmAgent;

    private BpmUserDataHandoverLog bpmUserDataHandoverLog;

    /**
     * Runs the query SQL of custom definitions and their rewritten update SQL with positional
     * arguments.
     */
    protected MybatisTemplateProvider mybatisTemplateProvider;

    @Autowired
    public void setBpmUserDataHandoverDao(BpmUserDataHandoverDao bpmUserDataHandoverDao) {
        this.bpmUserDataHandoverDao = bpmUserDataHandoverDao;
    }

    @Autowired
    public void setBpmUserDataHandoverQueryDao(BpmUserDataHandoverQueryDao bpmUserDataHandoverQueryDao) {
        this.bpmUserDataHandoverQueryDao = bpmUserDataHandoverQueryDao;
    }

    @Autowired
    public void setBpmUserDataHandoverRepository(BpmUserDataHandoverRepository bpmUserDataHandoverRepository) {
        this.bpmUserDataHandoverRepository = bpmUserDataHandoverRepository;
    }

    @Autowired
    public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
        this.bpmTaskAssignRepository = bpmTaskAssignRepository;
    }

    @Autowired
    public void setBpmTaskChangeAssignRepository(BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository) {
        this.bpmTaskChangeAssignRepository = bpmTaskChangeAssignRepository;
    }

    @Autowired
    public void setBpmTaskChangeRepository(BpmTaskChangeRepository bpmTaskChangeRepository) {
        this.bpmTaskChangeRepository = bpmTaskChangeRepository;
    }

    @Autowired
    public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
        this.bpmTaskRepository = bpmTaskRepository;
    }
    @Autowired
    public void setBpmAgentRepository(BpmAgentRepository bpmAgentRepository) {
        this.bpmAgentRepository = bpmAgentRepository;
    }

    @Autowired
    public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
        this.bpmApproveRepository = bpmApproveRepository;
    }

    @Autowired
    public void setBpmApproveHisRepository(BpmApproveHisRepository bpmApproveHisRepository) {
        this.bpmApproveHisRepository = bpmApproveHisRepository;
    }

    @Autowired
    public void setBpmTaskAssign(BpmTaskAssign bpmTaskAssign) {
        this.bpmTaskAssign = bpmTaskAssign;
    }

    @Autowired
    public void setBpmTaskChangeAssign(BpmTaskChangeAssign bpmTaskChangeAssign) {
        this.bpmTaskChangeAssign = bpmTaskChangeAssign;
    }

    @Autowired
    public void setBpmTaskChange(BpmTaskChange bpmTaskChange) {
        this.bpmTaskChange = bpmTaskChange;
    }

    @Autowired
    public void setBpmApprove(BpmApprove bpmApprove) {
        this.bpmApprove = bpmApprove;
    }
    @Autowired
    public void setBpmAgent(BpmAgent bpmAgent) {
        this.bpmAgent = bpmAgent;
    }

    @Autowired
    public void setBpmUserDataHandoverLog(BpmUserDataHandoverLog bpmUserDataHandoverLog) {
        this.bpmUserDataHandoverLog = bpmUserDataHandoverLog;
    }
    @Autowired
    public void setMybatisTemplateProvider(MybatisTemplateProvider mybatisTemplateProvider) {
        this.mybatisTemplateProvider = mybatisTemplateProvider;
    }

    @Override
    protected void init() {
    }

    @Override
    public Class<BpmUserDataHandoverPo> getPoClass() {
        return BpmUserDataHandoverPo.class;
    }

    @Override
    protected IQueryDao<String, BpmUserDataHandoverPo> getInternalQueryDao() {
        return bpmUserDataHandoverQueryDao;
    }

    @Override
    protected IDao<String, BpmUserDataHandoverPo> getInternalDao() {
        return bpmUserDataHandoverDao;
    }

    /**
     * Cache region name handed to the base domain class for this entity's cached reads.
     */
    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.def";
    }

    /**
     * Validation runs before super.save, so a definition with a built-in type, blank SQL, a blank
     * log template or unparsable query SQL is never stored.
     */
    @Override
    public void save(BpmUserDataHandoverPo bpmUserDataHandoverPo) {
        String type = bpmUserDataHandoverPo.getType();
        String typeName = bpmUserDataHandoverPo.getTypeName();
        // Only a blank type is derived: the pinyin head characters of typeName become the type, so
        // the check below applies to the derived key too.
        if (StringUtil.isBlank(type) && StringUtil.isNotEmpty(typeName)) {
            type = PinyinUtil.getPinYinHeadChar(typeName);
            bpmUserDataHandoverPo.setType(type);
        }
        // Built-in type keys are handled by dedicated code in handleUserHandover, so a saved
        // definition may not reuse one of them.
        if (BpmUserDataHandoverType.contains(type)) {
            throw new BaseException(StateEnum.ERROR_BPMN_USER_DATA_HANDOVER_TYPE_EXISTED.getCode(), StateEnum.ERROR_BPMN_USER_DATA_HANDOVER_TYPE_EXISTED.getText());
        }
        String querySql = bpmUserDataHandoverPo.getQuerySql();
        if (StringUtil.isBlank(querySql)) {
            throw new BaseException(StateEnum.ERROR_BPMN_SELECT_SQL_IS_NOTNULL.getCode(), StateEnum.ERROR_BPMN_SELECT_SQL_IS_NOTNULL.getText());
        }
        if (StringUtil.isBlank(bpmUserDataHandoverPo.getUpdateSql())) {
            throw new BaseException(StateEnum.ERROR_BPMN_UPDATE_SQL_IS_NOTNULL.getCode(), StateEnum.ERROR_BPMN_UPDATE_SQL_IS_NOTNULL.getText());
        }
        if (StringUtil.isBlank(bpmUserDataHandoverPo.getLogTemplate())) {
            throw new BaseException(StateEnum.ERROR_BPMN_LOG_TEMPLATE_IS_NOTNULL.getCode(), StateEnum.ERROR_BPMN_LOG_TEMPLATE_IS_NOTNULL.getText());
        }
        try {
            // A variable map built from a null message still lets the placeholders be formatted,
            // so the parser sees plain SQL. Any Throwable from formatting or parsing becomes the
            // not-a-select error. Only the query SQL is parsed here; the update SQL is only
            // checked for being non-blank.
            Map<String, Object> tmpParams = BpmUserDataHandoverUtil.buildVariableMap(null);
            querySql = SQLSnippetRuleParser.formatParams(querySql, tmpParams);
            CCJSqlParserUtil.parse(querySql);
        } catch (Throwable e) {
            throw new BaseException(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode(), StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getText());
        }
        super.save(bpmUserDataHandoverPo);
    }

    /**
     * 用户移交
     *
     * @param handoverMessage 移交消息
     * @param handoverScope   移交范围：逗号分隔
     */
    public void userHandover(DefaultHandoverMessage<?> handoverMessage, String handoverScope) {
        //得到需要移交的范围
        List<BpmUserDataHandoverPo> userHandovers = handlingHandoverScope(handoverScope);
        // An empty scope or a scope that matches no definition does nothing: no data is moved, no
        // message is sent and caches are not flushed.
        if (BeanUtils.isEmpty(userHandovers)) {
            return;
        }
        //进行移交
        handleUserHandover(handoverMessage, userHandovers);
        //构建移交范围名称
        String handoverScopeName = BpmUserDataHandoverUtil.buildHandoverScopeName(handoverScope, userHandovers);
        //构建消息推送
        handleUserHandoverMessage(handoverMessage, handoverScopeName, TemplateType.BPM_USER_HANDOVER);
        //清除缓存
        J2CacheUtil.flushAll();
    }

    /**
     * 处理移交待处理的范围
     *
     * @param handoverScope
     */
    private List<BpmUserDataHandoverPo> handlingHandoverScope(String handoverScope) {
        // A blank scope yields no definitions, which ends userHandover at once.
        if (StringUtil.isBlank(handoverScope)) {
            return Collections.emptyList();
        }
        // 判断需要移交的范围
        if (handoverScope.contains(BpmUserDataHandoverType.ALL.getKey())) {
            //移交全部类型
            return bpmUserDataHandoverRepository.findByTypes(null);
        }
        // For example, a scope of "a,b" becomes the list ["a", "b"], and only definitions with
        // those types are returned.
        String[] types = StringUtil.split(handoverScope, ",");
        if (BeanUtils.isNotEmpty(types)) {
            return bpmUserDataHandoverRepository.findByTypes(Arrays.asList(types));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 处理移交数据
     *
     * @param handoverMessage 移交信息
     * @param userHandovers   移交类型
     */
    private void handleUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverPo> userHandovers) {
        // Guard for direct calls; userHandover already returns on an empty list.
        if (BeanUtils.isEmpty(userHandovers)) {
            return;
        }
        // Called once before the loop. init below clears only the handover, type and per-type
        // record lists, so other fields this call sets on the message are kept across types.
        BpmUserDataHandoverUtil.userDataHandle(handoverMessage);
        List<BpmUserDataHandoverLogPo> logs = new ArrayList<>();
        for (BpmUserDataHandoverPo bpmUserDataHandover : userHandovers) {
            String type = bpmUserDataHandover.getType();
            // The message is reset before each definition so that records set by the previous type
            // are not logged again. templateHandle then attaches the current definition as the
            // handover.
            init(handoverMessage);
            handoverMessage.setType(type);
            // 日志模板构建
            BpmUserDataHandoverLogBuilder.templateHandle(handoverMessage, bpmUserDataHandover);
            // A definition for which templateHandle leaves no handover on the message is skipped
            // without touching data.
            if (BeanUtils.isEmpty(handoverMessage.getHandover())) {
                continue;
            }
            // Types are matched case-insensitively against the built-in keys; anything else is
            // treated as a custom SQL definition.
            if (BpmUserDataHandoverType.PENDING.getKey().equalsIgnoreCase(type)) {
                pendingUserHandover(handoverMessage, logs);
            }
            else if (BpmUserDataHandoverType.ASSIGNEE.getKey().equalsIgnoreCase(type)) {
                assigneeUserHandover(handoverMessage, logs);
            }
            else if (BpmUserDataHandoverType.SHIFT.getKey().equalsIgnoreCase(type)) {
                shiftUserHandover(handoverMessage, logs);
            }
            else if (BpmUserDataHandoverType.HANDLED_TASK.getKey().equalsIgnoreCase(type)) {
                handledTaskUserHandover(handoverMessage, logs);
            }
            else if (BpmUserDataHandoverType.END.getKey().equalsIgnoreCase(type)) {
                endUserHandover(handoverMessage, logs);
            }
            else if (BpmUserDataHandoverType.CHANGE.getKey().equalsIgnoreCase(type)) {
                changeUserHandover(handoverMessage, logs);
            }
            else if (BpmUserDataHandoverType.HANDLED.getKey().equalsIgnoreCase(type)) {
                handledUserHandover(handoverMessage, logs);
            }
            else if (BpmUserDataHandoverType.AGENT.getKey().equalsIgnoreCase(type)) {
                agentUserHandover(handoverMessage, logs);
            }
            // 自定义SQL
            else {
                customUserHandover(handoverMessage, logs);
            }
        }
        // All logs of this run get one shared creation time and are inserted in one batch after
        // every type has been processed.
        if (BeanUtils.isNotEmpty(logs)) {
            Date currentTime = new Date();
            for (BpmUserDataHandoverLogPo log : logs) {
                log.setCreateTime(currentTime);
            }
            bpmUserDataHandoverLog.createBatch(logs);
        }
    }

    /**
     * 处理用户移交消息
     */
    private void handleUserHandoverMessage(DefaultHandoverMessage<?> handoverMessage, String handoverScopeName, TemplateType templateType) {
        // With no message types selected, no notification is sent.
        if (BeanUtils.isEmpty(handoverMessage.getMessageTypes())) {
            return;
        }

        String notifyTitle = null;
        String notifyContent = null;
        String notifyHtmlContent = null;

        // Only the operating user is notified; the handover user and the recipient are not added
        // to the recipient list.
        String currentUserId = ContextUtil.getCurrentUserId();
        List<String> notifyEmployeeIds = new ArrayList<>();
        notifyEmployeeIds.add(currentUserId);

        Map<String, Map<String, String>> userMap = PartyUtil.transferWithAttrByIds(notifyEmployeeIds);

        Map<String, Object> vars = new HashMap<String, Object>();
        // A template rendering failure is ignored. The title and content stay null for the parts
        // not yet rendered, and notifyUserHandover is still called with them.
        try {
            vars.put(TemplateVar.USER_HANDOVER_NAME.getKey(), handoverMessage.getHandoverName());
            vars.put(TemplateVar.USER_RECIPIENT_NAME.getKey(), handoverMessage.getRecipientName());
            vars.put(TemplateVar.USER_HANDOVER_SCOPE.getKey(), handoverScopeName);

            notifyHtmlContent = NotifyUtil.getHtml(templateType.getKey(), vars);
            notifyTitle = NotifyUtil.getTitle(templateType.getKey(), vars);
            notifyContent = NotifyUtil.getText(templateType.getKey(), vars);
        } catch (TemplateException | IOException e) {
            // ignore
        }
        NotifyUtil.notifyUserHandover(handoverMessage.getMessageTypes(), userMap, vars, currentUserId, notifyHtmlContent, notifyContent, notifyTitle, templateType.getKey());
    }

    /**
     * Clears the per-type fields of the shared message so that each type's logs contain only its
     * own records.
     */
    private void init(DefaultHandoverMessage<?> handoverMessage) {
        handoverMessage.setHandover(null);
        handoverMessage.setTasks(null);
        handoverMessage.setType(null);
        handoverMessage.setAgents(null);
        handoverMessage.setApproves(null);
        handoverMessage.setChanges(null);
    }

    /**
     * 流程待办移交
     *
     * @param handoverMessage 移交消息
     */
    private void pendingUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // Assignments are looked up by both the handover user's id and executor type; assignments
        // of another type with the same id are left alone.
        List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.findByAssign(handoverMessage.getHandoverId(), handoverMessage.getHandoverType());
        if (BeanUtils.isEmpty(assigns)) {
            return;
        }

        // The assignments are changed only in memory here; they are written by updateBatch at the
        // end of this method.
        for (BpmTaskAssignPo assignPo : assigns) {
            assignPo.setExecutor(handoverMessage.getRecipientId());
            assignPo.setType(handoverMessage.getRecipientType());
        }

        // 查询待办任务
        List<String> taskIds = new ArrayList<>();
        for (BpmTaskAssignPo assign : assigns) {
            taskIds.add(assign.getTaskId());
        }
        // The tasks are loaded only to give the log builder the task details; the tasks themselves
        // are not changed.
        List<BpmTaskPo> pendingTasks = bpmTaskRepository.findByIds(taskIds);
        // 设定待办任务
        handoverMessage.setTasks(pendingTasks);
        // 构建移交后的日志
        List<BpmUserDataHandoverLogPo> pendingHandoverLogs = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);
        if (BeanUtils.isNotEmpty(pendingHandoverLogs)) {
            logs.addAll(pendingHandoverLogs);
        }

        // 查询待办任务中待处理状态的审批信息
        List<BpmApprovePo> pendingApprovePos = bpmApproveRepository.findByTaskIds(taskIds, NodeStatus.PENDING.getKey());
        // 更新审批表中的人员
        handleApprove(pendingApprovePos, handoverMessage);

        // Approvals are written before assignments, and both are written after the logs are built.
        bpmApprove.updateBatch(pendingApprovePos);
        bpmTaskAssign.updateBatch(assigns);
    }

    /**
     * 流程任务委派
     *
     * @param handoverMessage 移交消息
     */
    private void assigneeUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // Shares its logic with shiftUserHandover; the two differ only by the type on the message,
        // which selects the change type queried.
        shiftOrAssignee(handoverMessage, logs);
    }

    /**
     * 流程任务转办
     *
     * @param handoverMessage 移交消息
     */
    private void shiftUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        shiftOrAssignee(handoverMessage, logs);
    }

    /**
     * 我的已办
     *
     * @param handoverMessage 移交消息
     */
    private void handledTaskUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // setPage(null) turns paging off so that every handled approval of the handover user is
        // returned, not one page.
        QueryFilter queryFilter = new DefaultQueryFilter();
        queryFilter.setPage(null);
        queryFilter.addFilterWithRealValue("AUDITOR_", handoverMessage.getHandoverId(), handoverMessage.getHandoverId(), QueryOP.EQUAL);
        // 得到移交人的已办审批信息
        List<BpmApprovePo> approvePos = bpmApproveRepository.queryHandled(queryFilter);
        // The logs are built before handleApprove changes the auditor, so they hold the values
        // from before the handover.
        handoverMessage.setApproves(approvePos);
        // 构建日志信息
        List<BpmUserDataHandoverLogPo> handledTaskLogs = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);
        if (BeanUtils.isNotEmpty(handledTaskLogs)) {
            logs.addAll(handledTaskLogs);
        }
        // 移交审批人员
        handleApprove(approvePos, handoverMessage);
        if (BeanUtils.isEmpty(approvePos)) {
            return;
        }
        // 更新操作
        bpmApprove.updateBatch(approvePos);
    }

    /**
     * 已结束流程的审批记录
     *
     * @param handoverMessage 移交消息
     */
    private void endUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // 处理用户移交结束后的审批信息
        endApproveUserHandover(handoverMessage, logs);
    }

    /**
     * 任务变更记录的执行人和所属人
     *
     * @param handoverMessage 移交消息
     */
    private void changeUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // Task change records are fetched twice, as executor and as owner. A record where the user
        // is both may come back in both lists and be updated twice.
        String handoverId = handoverMessage.getHandoverId();
        String recipientId = handoverMessage.getRecipientId();

        List<BpmTaskChangePo> changePos = new ArrayList<>();
        List<BpmTaskChangePo> executorChangePos = bpmTaskChangeRepository.queryByExecutorId(handoverId);
        if (BeanUtils.isNotEmpty(executorChangePos)) {
            for (BpmTaskChangePo changePo : executorChangePos) {
                // Only a field that equals the handover id is replaced, so for example a record
                // found by owner keeps its executor unless that is the handover user too.
                if (StringUtil.isNotBlank(changePo.getExecutorId()) && changePo.getExecutorId().equals(handoverId)) {
                    changePo.setExecutorId(recipientId);
                }
            }
            changePos.addAll(executorChangePos);
        }

        List<BpmTaskChangePo> ownerChangePos = bpmTaskChangeRepository.queryByOwnerId(handoverId);
        if (BeanUtils.isNotEmpty(ownerChangePos)) {
            for (BpmTaskChangePo changePo : ownerChangePos) {
                if (StringUtil.isNotBlank(changePo.getOwnerId()) && changePo.getOwnerId().equals(handoverId)) {
                    changePo.setOwnerId(recipientId);
                }
            }
            changePos.addAll(ownerChangePos);
        }
        // The list handed to the log builder is the owner results followed by the executor
        // results, the same records as changePos in a different order.
        ownerChangePos.addAll(executorChangePos);
        handoverMessage.setChanges(ownerChangePos);
        List<BpmUserDataHandoverLogPo> changeLogs = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);

        if (BeanUtils.isNotEmpty(changeLogs)) {
            logs.addAll(changeLogs);
        }

        if (BeanUtils.isNotEmpty(changePos)) {
            bpmTaskChange.updateBatch(changePos);
        }
    }

    /**
     * 运行中流程的审批记录
     *
     * @param handoverMessage 移交消息
     */
    private void handledUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        runningApproveUserHandover(handoverMessage, logs);
    }

    /**
     * 代理人配置
     *
     * @param handoverMessage 移交消息
     */
    private void agentUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // Agent settings where the handover user is the delegator; with none, this type logs
        // nothing.
        List<BpmAgentPo> agentPos = bpmAgentRepository.findByDelegatorId(handoverMessage.getHandoverId());
        if (BeanUtils.isEmpty(agentPos)) {
            return;
        }
        handoverMessage.setAgents(agentPos);
        // The logs are built from the settings before they are changed, so they show the original
        // delegator and enabled flag.
        List<BpmUserDataHandoverLogPo> agentHandoverLogs = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);
        if (BeanUtils.isNotEmpty(agentHandoverLogs)) {
            logs.addAll(agentHandoverLogs);
        }
        for (BpmAgentPo agentPo : agentPos) {
            // 接收人本身就是代理人时，禁用该代理
            if (handoverMessage.getRecipientId().equals(agentPo.getAgenterId())) {
                agentPo.setIsEnabled(BpmAgentPo.DISABLED);
            }
            agentPo.setDelegatorId(handoverMessage.getRecipientId());
        }
        bpmAgent.updateBatch(agentPos);
    }

    /**
     * 自定义移交
     *
     * @param handoverMessage
     */
    private void customUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // The handover set by templateHandle is the custom definition whose query and update SQL
        // are run.
        BpmUserDataHandoverPo bpmUserDataHandoverPo = handoverMessage.getHandover();
        // 进行SQL查询，查询的结果保存下来用以SQL更新的填充
        String querySql = bpmUserDataHandoverPo.getQuerySql();
        // A failing query returns null and is handled like an empty result: no update and no logs
        // for this type.
        List<Object> list = getQuerySQLResult(handoverMessage, querySql);
        if (CollUtil.isEmpty(list)) {
            if (logger.isDebugEnabled()) {
                logger.debug("自定义更新SQL语句为{}的查询结果为空", querySql);
            }
            return;
        }
        // 进行SQL更新
        String updateSql = bpmUserDataHandoverPo.getUpdateSql();
        List<Object> args = new ArrayList<>();
        try {
            // getUpdateSql swaps literal values for ? marks and fills args in the same order. The
            // statement is then run once with that single argument array.
            updateSql = getUpdateSql(handoverMessage, updateSql, list, args);
            if (logger.isDebugEnabled()) {
                logger.debug("自定义更新SQL语句为{}", updateSql);
            }
            mybatisTemplateProvider.execute(Collections.singletonMap(updateSql, Collections.singletonList(args.toArray())));
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("自定义更新SQL出现异常，{}", e.getMessage());
            }
            return;
        }
        // 更新成功，记录日志，这里日志也是根据模板进行填充的
        List<BpmUserDataHandoverLogPo> pendingHandoverLogs = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);
        if (BeanUtils.isNotEmpty(pendingHandoverLogs)) {
            logs.addAll(pendingHandoverLogs);
        }
    }

    /**
     * 处理委托对象为用户结束后的审批信息
     *
     * @param handoverMessage 移交消息
     */
    private void endApproveUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // 查询已经审批的结果
        List<BpmApprovePo> historyByAuditors = bpmApproveHisRepository.findHistoryByAuditor(handoverMessage.getHandoverId());
        handoverMessage.setApproves(historyByAuditors);
        // The logs are taken before handleApprove changes the records, so they show the handover
        // user as auditor.
        List<BpmUserDataHandoverLogPo> endApproveLogPos = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);
        if (BeanUtils.isNotEmpty(endApproveLogPos)) {
            logs.addAll(endApproveLogPos);
        }
        // 修改审批人
        handleApprove(historyByAuditors, handoverMessage);
        if (BeanUtils.isNotEmpty(historyByAuditors)) {
            for (BpmApprovePo historyByAuditor : historyByAuditors) {
                bpmApprove.updateHis(historyByAuditor);
            }
        }
    }

    /**
     * 处理委托对象为用户的运行中审批信息
     *
     * @param handoverMessage 移交消息
     */
    private void runningApproveUserHandover(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        // 按审批人查询审批信息
        List<BpmApprovePo> approvePos = bpmApproveRepository.findByAuditor(handoverMessage.getHandoverId());
        handoverMessage.setApproves(approvePos);
        List<BpmUserDataHandoverLogPo> endApproveLogPos = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);
        if (BeanUtils.isNotEmpty(endApproveLogPos)) {
            logs.addAll(endApproveLogPos);
        }
        // 修改审批人
        handleApprove(approvePos, handoverMessage);
        if (BeanUtils.isNotEmpty(approvePos)) {
            bpmApprove.updateBatch(approvePos);
        }
    }

    /**
     * 处理流程任务变更的移交
     *
     * @param handoverMessage 移交消息
     * @param logs            日志集合
     */
    private void shiftOrAssignee(DefaultHandoverMessage<?> handoverMessage, List<BpmUserDataHandoverLogPo> logs) {
        String handoverId = handoverMessage.getHandoverId();
        String handoverType = handoverMessage.getHandoverType();
        // changeType is the definition type set on the message in handleUserHandover, so shift and
        // assignee definitions each query only their own change type.
        String changeType = handoverMessage.getType();
        QueryFilter queryFilter = new DefaultQueryFilter();
        queryFilter.setPage(null);
        queryFilter.addParamsFilter("typeUser", handoverType);
        queryFilter.addParamsFilter("assignee", handoverId);
        queryFilter.addParamsFilter("changeType", changeType);
        queryFilter.addParamsFilter("taskType", TaskType.DELIVERTO.getKey());
        // The row lock applies only to queryByShift; removeForUpdate runs right after it so later
        // repository reads are not locked.
        bpmTaskRepository.setForUpdate();
        List<BpmTaskPo> list = bpmTaskRepository.queryByShift(queryFilter);
        bpmTaskRepository.removeForUpdate();
        List<String> taskIds = list.stream().map(BpmTaskTbl::getId).collect(Collectors.toList());
        // With no tasks found, no assignments are updated, but the logs are still built with the
        // empty task list.
        if (BeanUtils.isNotEmpty(taskIds)) {
            List<BpmTaskChangeAssignPo> assignPos = bpmTaskChangeAssignRepository.findAssignByExecutorType(handoverId, handoverType, changeType, taskIds);
            // Tasks without matching change assignments end the method before the logs are built,
            // so nothing is logged for this type.
            if (BeanUtils.isEmpty(assignPos)) {
                return;
            }
            for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : assignPos) {
                bpmTaskChangeAssignPo.setExecutor(handoverMessage.getRecipientId());
                bpmTaskChangeAssignPo.setType(handoverMessage.getRecipientType());
            }
            // 更新任务变更的执行人
            bpmTaskChangeAssign.updateBatch(assignPos);
        }

        // 待办数据结果
        handoverMessage.setTasks(list);
        // 记录日志信息
        List<BpmUserDataHandoverLogPo> pendingHandoverLogs = BpmUserDataHandoverLogBuilder.buildUserHandoverLogs(handoverMessage);
        if (BeanUtils.isNotEmpty(pendingHandoverLogs)) {
            logs.addAll(pendingHandoverLogs);
        }
    }

    /**
     * 处理审批信息
     *
     * @param approvePos 审批信息
     */
    private void handleApprove(List<BpmApprovePo> approvePos, DefaultHandoverMessage<?> handoverMessage) {
        // Updates approvals in place; callers persist them afterwards with their own update call.
        if (BeanUtils.isEmpty(approvePos)) {
            return;
        }
        for (BpmApprovePo approvePo : approvePos) {
            // The auditor is replaced only when one is set; approvals without an auditor only get
            // their qualified executors changed.
            if (StringUtil.isNotBlank(approvePo.getAuditor())) {
                // 更换审批人
                approvePo.setAuditor(handoverMessage.getRecipientId());
            }
            // 用接收人替换移交人作为待处理人
            List<QualifiedExecutor> executors = BpmApprovalUtil.buildQualifiedExecutor(approvePo.getQualfieds());
            // Entries matching both the handover id and the handover type are removed, then the
            // recipient is appended. For example, [(T, A), (U, B)] for handover user A of type T
            // with recipient R of type T becomes [(U, B), (T, R)].
            if (BeanUtils.isNotEmpty(executors)) {
                List<QualifiedExecutor> removeExecutors = new ArrayList<>();
                for (QualifiedExecutor executor : executors) {
                    if (executor.getExecutor().equals(handoverMessage.getHandoverId()) && executor.getType().equals(handoverMessage.getHandoverType())) {
                        removeExecutors.add(executor);
                    }
                }
                executors.removeAll(removeExecutors);
            }

            QualifiedExecutor addExecutor = new QualifiedExecutor(handoverMessage.getRecipientType(), handoverMessage.getRecipientId(), null);
            executors.add(addExecutor);
            approvePo.setQualfieds(BpmApprovalUtil.buildQualifiedExecutorStr(executors));
        }
    }

    /**
     * 启用和禁用
     *
     * @param id        主键
     * @param isEnabled 启用禁用
     */
    public void setEnable(String id, String isEnabled) {
        // The definition is read under a row lock, its enable flag is set, and it is written with
        // update; the lock read covers only the get call.
        bpmUserDataHandoverRepository.setForUpdate();
        BpmUserDataHandoverPo po = bpmUserDataHandoverRepository.get(id);
        bpmUserDataHandoverRepository.removeForUpdate();
        po.setEnable(isEnabled);
        update(po);
    }

    /**
     * 自定义SQL查询，返回用于填充更新语句的结果
     *
     * @param handoverMessage
     * @param querySql
     */
    private List<Object> getQuerySQLResult(DefaultHandoverMessage<?> handoverMessage, String querySql) {
        // Placeholders are filled from the real handover message, unlike save, which formats with
        // a null message only to check syntax.
        try {
            Map<String, Object> tmpParams = BpmUserDataHandoverUtil.buildVariableMap(handoverMessage);
            querySql = SQLSnippetRuleParser.formatParams(querySql, tmpParams);
            if (logger.isDebugEnabled()) {
                logger.debug("自定义查询SQL语句为{}", querySql);
            }
            List<Object> list = mybatisTemplateProvider.query(querySql);
            return list;
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("自定义查询SQL出现异常，{}", e.getMessage());
            }
            // Any failure, including one from formatting, returns null; customUserHandover treats
            // null like an empty result.
            return null;
        }
    }

    /**
     * 用查询结果填充自定义更新SQL
     *
     * @param handoverMessage
     * @param updateSql
     * @param list
     * @param args 查询结果填充的参数，按占位符顺序
     * @return
     */
    private static String getUpdateSql(DefaultHandoverMessage<?> handoverMessage, String updateSql, List<Object> list, List<Object> args) {
        // The regex is case-insensitive and greedy: group 2 is the SET text and group 3 the WHERE
        // text. For example, "UPDATE t SET a = 'x' WHERE id = 'y'" with one result row {a: 1, id:
        // 5} becomes "UPDATE t SET a = ? WHERE id = ?" with args [1, 5]. Without a WHERE clause
        // nothing matches and the SQL is returned with only its placeholders formatted.
        Map<String, Object> tmpParams = BpmUserDataHandoverUtil.buildVariableMap(handoverMessage);
        updateSql = SQLSnippetRuleParser.formatParams(updateSql, tmpParams);
        String regex = "(?i)UPDATE\\s+(.*)\\s+SET\\s+(.*)\\s+WHERE\\s+(.*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(updateSql);
        if (matcher.find()) {
            // 获取set方面的字段并且进行替换
            String columnsAndValues = matcher.group(2);
            // 防止set后面字段为空
            if (StringUtil.isNotEmpty(columnsAndValues)) {
                // Each SET pair is split on "="; a result key containing the column name replaces
                // the value literal with ? and adds that row's value to args. String.replace
                // changes every occurrence of the literal in the whole statement, yet adds only
                // one argument.
                String[] columnValues = columnsAndValues.split(",");
                for (String columnValue : columnValues) {
                    String[] columns = columnValue.split("=");
                    String column = columns[0].trim();
                    String setValue = columns[1].trim();
                    for (Object common : list) {
                        Map<String, Object> map = (Map<String, Object>) common;
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            String key = entry.getKey();
                            // The test is a substring test on the key, so a column "a" also
                            // matches keys such as "name", and every result row is scanned.
                            if (key.contains(column) && updateSql.contains(setValue)) {
                                updateSql = updateSql.replace(setValue, "?");
                                args.add(entry.getValue());
                            }
                        }
                    }
                }
            }
            // 获取where条件方面的字段进行替换
            String condition = matcher.group(3);
            // 防止where后面的条件为空
            if (StringUtil.isNotEmpty(condition)) {
                // Conditions are split on AND with any case; OR conditions stay inside one piece.
                String[] wheres = condition.split("(?i)\\s+and\\s+");
                for (String where : wheres) {
                    // For "x != 'v'" the "!=" pass replaces 'v'. The "=" pass that follows finds
                    // the literal already gone and adds no second argument. Plain "=" conditions
                    // are handled only by the second pass.
                    String[] columnNots = where.split("!=");
                    updateSql = getString(updateSql, list, columnNots, args);
                    String[] columns = where.split("=");
                    updateSql = getString(updateSql, list, columns, args);
                    // An IN condition is split on " in " in lower case only; its literal list is
                    // replaced by a list of ? marks, one per matching value.
                    String[] columnIns = where.split(" in ");
                    if (columnIns.length > 1) {
                        StringBuffer sb = getStringBuffer(list, columnIns, args);
                        updateSql = updateSql.replace(columnIns[1].trim(), sb.toString().toLowerCase());
                    }
                }
            }
        }
        // Arguments follow the order of replacement: SET pairs left to right, then WHERE
        // conditions left to right. This is also the order of the ? marks when each literal occurs
        // once.
        return updateSql;
    }

    @NotNull
    private static StringBuffer getStringBuffer(List<Object> list, String[] columnIns, List<Object> args) {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        for (Object common : list) {
            Map<String, Object> map = (Map<String, Object>) common;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                if (key.contains(columnIns[0].trim())) {
                    sb.append("?,");
                    args.add(value.toLowerCase());
                }
            }
        }
        // Removes the trailing comma left by the last "?," entry before the list is closed.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb;
    }

    /**
     * Replaces the value part of one split condition. Any part of the split, column or value text,
     * that contains a result key counts as a match, and only columns[1] is replaced. Splits with a
     * single part, meaning the operator was not found, leave the SQL unchanged.
     */
    private static String getString(String updateSql, List<Object> list, String[] columns, List<Object> args) {
        if (columns.length > 1) {
            for (Object common : list) {
                Map<String, Object> map = (Map<String, Object>) common;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Iterator<String> iterator = Arrays.stream(columns).iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        // The updateSql.contains check stops a second argument being added once
                        // the literal has already been replaced by an earlier key or row.
                        if (next.contains(key) && updateSql.contains(columns[1].trim())) {
                            updateSql = updateSql.replace(columns[1].trim(), "?");
                            args.add(entry.getValue());
                        }
                    }
                }
            }
        }
        return updateSql;
    }
}
