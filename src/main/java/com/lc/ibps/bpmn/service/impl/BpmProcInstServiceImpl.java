/*
 * Starts, drafts, suspends, resumes, ends and queries workflow process instances. It keeps the
 * platform's instance row, its tasks and its approval records in step with the underlying engine,
 * which it reaches through NatProInstService. A start builds an unsaved BpmInstPo and puts a
 * CreateInstanceService callback into the command's variables. It then publishes a PREV start
 * event, starts the engine, publishes a POST event and finishes tasks marked as skippable. Drafts
 * are written directly with draft status and later started through the same start path. Batch
 * starts, suspends and resumes run on MultiTaskExecutor pools, and the suspend and resume runners
 * receive the caller's context, request attributes and logging MDC.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.SystemClock;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.JumpType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.exception.StartFlowException;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.runner.ProccessRunner;
import com.lc.ibps.bpmn.service.runner.ProccessTaskRecoverRunner;
import com.lc.ibps.bpmn.service.runner.ProccessTaskRunner;
import com.lc.ibps.bpmn.service.runner.ProccessTasksRecoverRunner;
import com.lc.ibps.bpmn.service.runner.ProccessTasksRunner;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.socket.utils.SocketMessageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 流程执行实例接口实现
 *
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmProcInstServiceImpl implements BpmProcInstService {

    private final static Logger logger = LoggerFactory.getLogger(BpmProcInstServiceImpl.class);

    /**
     * Used both as the thread count of the batch-start pool and as the number of commands run per
     * round in startProcInsts; falls back to 5 when the property is absent.
     */
    @Value("${com.lc.ibps.bpm.inst.start.thread.count:5}")
    private int startThreadCount;

    /**
     * BPMN 流程定义库
     */
    private BpmDefineRepository bpmDefineRepository;

    /**
     * 流程实例库
     */
    private BpmInstRepository bpmInstRepository;

    /**
     * History repository, read by the completed and end-handled JSON queries.
     */
    private BpmInstHisRepository bpmInstHisRepository;

    /**
     * Reads parsed process definitions; used to build subjects, to pick up the global form and to
     * resolve approval nodes.
     */
    private IBpmDefineReader bpmDefineReader;

    /**
     * Gateway to the engine: start, suspend, activate and end calls all go through it, keyed by
     * engine instance id or BPMN definition id.
     */
    private NatProInstService natProInstService;

    /**
     * 任务库
     */
    private BpmTaskRepository bpmTaskRepository;

    /**
     * Approval records repository, read by findApprovalNodes.
     */
    private BpmApproveRepository bpmApproveRepository;

    /**
     * Supplies the current user id stamped on suspend and resume status changes.
     */
    private CurrentContext context;

    /**
     * Domain object that archives and then deletes approval records when an instance ends.
     */
    private BpmApprove bpmApprove;

    /**
     * Domain object that writes instance rows: create, update, status changes, history copy and
     * deletes.
     */
    private BpmInst bpmInst;

    /**
     * Removes history rows in delProcInst.
     */
    private BpmInstHis bpmInstHis;

    /**
     * Updates task rows: subject refresh in saveSubject, status on suspend and resume, deletion on
     * end.
     */
    private BpmTask bpmTask;

    /**
     * Copies the instance status into task data after a suspend or resume.
     */
    private BpmActionService bpmActionService;


    /**
     * BPMN 流程定义库
     *
     * @param bpmDefineRepository
     */
    @Autowired
    @Lazy
    public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
        this.bpmDefineRepository = bpmDefineRepository;
    }

    /**
     * 流程实例库
     *
     * @param bpmInstRepository
     */
    @Autowired
    public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
        this.bpmInstRepository = bpmInstRepository;
    }

    @Autowired
    public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
        this.bpmInstHisRepository = bpmInstHisRepository;
    }

    @Autowired
    public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
        this.bpmDefineReader = bpmDefineReader;
    }

    @Autowired
    public void setNatProInstService(NatProInstService natProInstService) {
        this.natProInstService = natProInstService;
    }

    /**
     * 任务库
     *
     * @param bpmTaskRepository
     */
    @Autowired
    @Lazy
    public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
        this.bpmTaskRepository = bpmTaskRepository;
    }

    @Autowired
    public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
        this.bpmApproveRepository = bpmApproveRepository;
    }

    @Autowired
    public void setContext(CurrentContext context) {
        this.context = context;
    }

    @Autowired
    public void setBpmApprove(BpmApprove bpmApprove) {
        this.bpmApprove = bpmApprove;
    }

    @Autowired
    public void setBpmInst(BpmInst bpmInst) {
        this.bpmInst = bpmInst;
    }

    @Autowired
    public void setBpmInstHis(BpmInstHis bpmInstHis) {
        this.bpmInstHis = bpmInstHis;
    }

    @Autowired
    public void setBpmTask(BpmTask bpmTask) {
        this.bpmTask = bpmTask;
    }

    @Autowired
    public void setBpmActionService(BpmActionService bpmActionService) {
        this.bpmActionService = bpmActionService;
    }

    /**
     * 启动流程实例
     * <pre>
     * 注意：如果未指定JumpType的情况下,用户将使用流程设计中指定的的启动环节来启动流程
     * 		当ProcDefId、FlowKey、BpmnDefId 3个参数都为空时
     * 		会抛出一个流程定义ID为空的异常.
     * </pre>
     *
     * @param procInstCmd 流程执行实例创建参数<br>
     * @return 成功启动的流程实例<br>
     */
    @Override
    public IBpmProcInst startProcInst(ProcInstCmd procInstCmd) {
        // Builds the instance, prepares the command, starts the engine and handles skipped tasks,
        // returning the instance. The instance is not saved here: the CreateInstanceFunction
        // stored in the variables inserts or updates it when its create method is called with the
        // engine instance id. An empty command is rejected before any lookup.
        if (BeanUtils.isEmpty(procInstCmd)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(), StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getText());
        }

        BpmInstPo instance = null;
        try {
            // 获取流程实例
            instance = getBpmInst(procInstCmd, false);

            // 获取登录用户
            String curUser = procInstCmd.getCurUser();
            String curUserName = procInstCmd.getCurUserName();

            // The start user defaults to the current user. The name on the next line is chosen by
            // the same startUser blank test, so id and name come from one source: a blank start
            // user takes both the current user's id and name.
            String startUser = StringUtil.isBlank(procInstCmd.getStartUser()) ? curUser : procInstCmd.getStartUser();
            String startUserName = StringUtil.isBlank(procInstCmd.getStartUser()) ? curUserName : procInstCmd.getStartUserName();

            // This cast requires every ProcInstCmd passed in to be a BaseActionCmd; getBpmInst
            // additionally casts it to IbpsProcInstCmd.
            BaseActionCmd baseActionCmd = (BaseActionCmd) procInstCmd;

            // Read after getBpmInst, which clears a requested instId that was not found. In that
            // case isAdd becomes true and the callback inserts a row with the caller's id.
            // Example: instId abc missing from the table gives a new BpmInstPo with id abc, a null
            // instId on the command, isAdd true, and create is called.
            boolean isAdd = StringUtil.isBlank(procInstCmd.getInstId());
            // 实例创建回调
            CreateInstanceService execution = new CreateInstanceFunction(instance, isAdd);
            // Registered under the key processInstanceFunction; calling its create with the engine
            // instance id is what persists the instance.
            baseActionCmd.addVariable("processInstanceFunction", execution);
            // Set after getBpmInst so that a freshly generated id is the one every later step and
            // variable uses.
            baseActionCmd.setInstId(instance.getId());
            // 发起节点数据
            baseActionCmd.addTransitVars("processInstance", instance);

            baseActionCmd.setCurUser(curUser);
            // baseActionCmd is the same object as procInstCmd, so these setters matter only for
            // the start user fields, which may now hold the fallback to the current user.
            baseActionCmd.setStartUser(startUser);
            baseActionCmd.setStartUserName(startUserName);
            baseActionCmd.setTenantId(procInstCmd.getTenantId());
            baseActionCmd.setCurUserName(curUserName);

            baseActionCmd.setFormOptions(procInstCmd.getFormOptions());
            baseActionCmd.setVersion(procInstCmd.getVersion());

            // 更新时指定更新模式(可能是业务实例化，也可能是业务表已存在，需要更新)
            if (!isAdd) {
                BpmCmdVariableUtil.setSaveBusinessDataMode(baseActionCmd, "update");
            }

            // 上下文
            BpmnContextUtil.setActionCmd(baseActionCmd);

            // 发布事件
            AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.PREV));

            // The PREV event was published before these variables were added. Listeners therefore
            // see the command without businessKey_, subject_, instanceId_, processDefId_ and
            // flowKey_; the engine receives them in the variable map.
            baseActionCmd.addVariable("businessKey_", instance.getBizKey());
            baseActionCmd.addVariable("subject_", instance.getSubject());
            baseActionCmd.addVariable("instanceId_", instance.getId());
            baseActionCmd.addVariable("processDefId_", instance.getProcDefId());
            baseActionCmd.addVariable("flowKey_", instance.getProcDefKey());

            // The resolved start user is also handed to the engine under ibpsStartUser.
            baseActionCmd.addVariable("ibpsStartUser", startUser);

            // The engine starts at a specific node only when the jump type is not COMMON and the
            // destination is non-blank; it then receives that one node in an array. COMMON, or any
            // other type with a blank destination, uses the definition's default start. A null
            // jumpType takes the else branch because equalsIgnoreCase(null) is false.
            String jumpType=baseActionCmd.getJumpType();
            // 普通情况
            if (JumpType.COMMON.getKey().equalsIgnoreCase(jumpType)) {
                natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
            } else {
                String destination = baseActionCmd.getDestination();
                boolean isDestEmpty = StringUtil.isBlank(destination);
                if(isDestEmpty){
                    natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
                }else {
                    natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser, new String[]{destination});
                }
            }

            // 发布流程启动后事件
            AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.POST));
            // Runs after the POST event, so skipped tasks collected during the engine start are
            // completed last, acting as the current user rather than the start user.
            handlerSkipTask(instance, curUser);
            return instance;
        } catch (Exception e) {
            throw e;
        }
    }


    @Override
    public void startProcInst(List<ProcInstCmd> procInstCmds) {
        // A null or empty list is a no-op; otherwise it delegates and discards the returned list.
        if (BeanUtils.isEmpty(procInstCmds)) {
            return;
        }
        startProcInsts(procInstCmds);
    }

    /**
     * 有返回值的批量启动
     *
     * @param procInstCmds
     * @return
     */
    public List<IBpmProcInst> startProcInsts(List<ProcInstCmd> procInstCmds) {
        // Runs the commands in rounds of startThreadCount on one pool, waiting for each round to
        // finish before filling the next. The returned list is the one handed to every
        // ProccessRunner. Failures are logged and not thrown. A null or empty input returns null.
        if (BeanUtils.isEmpty(procInstCmds)) {
            return null;
        }

        List<IBpmProcInst> list = new ArrayList<>();

        if (BeanUtils.isEmpty(procInstCmds)) {
            return list;
        }

        // Messages accumulate across all rounds and are only written at debug level after each
        // round.
        StringJoiner errorJoiner = new StringJoiner(",");

        MultiTaskExecutor executor = null;

        String name = "StartInsts";
        int maxCount = startThreadCount;
        int count = 0;
        // remainingCount reaching 0 flushes the last, possibly short, round.
        int remainingCount = procInstCmds.size();

        ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(maxCount);
        executor = new MultiTaskExecutor(name, executorService);

        for (ProcInstCmd cmd : procInstCmds) {
            String businessKey = cmd.getBusinessKey();
            // Tasks are keyed by business key in the executor's results map.
            executor.addTask(businessKey, new ProccessRunner(this, cmd, list));
            count++;
            remainingCount--;
            // Example with maxCount 5 and 12 commands: the count test fires after the 5th and 10th
            // commands, and remainingCount == 0 fires after the 12th, giving rounds of 5, 5 and 2.
            // With 3 commands and maxCount 5, only the final remainingCount test fires, giving a
            // single round of 3.
            if (((count == maxCount) && (procInstCmds.size() >= maxCount)) || (remainingCount == 0)) {
                executor.start();
                executor.waitForTasks();
                // Maps each task key to its exception, or to null on success.
                Map<String, Exception> results = executor.getResults();
                if (logger.isDebugEnabled())
                    logger.debug("executor results => {}", results);

                results.forEach((k, v) -> {
                    if (null != v) {
                        if (logger.isErrorEnabled())
                            logger.error("{}", v.getMessage(), v);
                        errorJoiner.add(v.getMessage());
                    }
                });

                if (errorJoiner.length() > 0 && logger.isDebugEnabled())
                    logger.debug("批量启动流程异常打印 {}", errorJoiner);

                //重置
                executor.clearTask();
                // Clearing the tasks and the count lets the same executor and pool take the next
                // round.
                count = 0;
            }
        }

        return list;
    }

    /**
     * 流程实例创建回调Function
     */
    private static class CreateInstanceFunction implements CreateInstanceService, Serializable {

        /**
         * Holds the instance being started and whether it is new. The BpmInst bean is fetched from
         * the application context inside create rather than kept as a field, so the object's own
         * state is just these two fields.
         */
        private static final long serialVersionUID = 4006368362307718881L;

        private BpmInstPo instance0;
        private Boolean isAdd;

        public CreateInstanceFunction(BpmInstPo instance0, Boolean isAdd) {
            this.instance0 = instance0;
            this.isAdd = isAdd;
        }

        public void create(String bpmnInstId) {
            // The engine instance id is stamped before saving so the stored row links to the
            // engine instance. isAdd true calls bpmInst.create; false, when the command named an
            // existing instance, calls bpmInst.update.
            instance0.setBpmnInstId(bpmnInstId);
            BpmInst bpmInst = (BpmInst) AppUtil.getBean(BpmInst.class);
            if (isAdd) {
                bpmInst.create(instance0);
            } else {
                bpmInst.update(instance0);
            }

        }

    }

    /**
     * 异步启动流程
     *
     * @param procInstCmd
     */
    @Async("startProcInstExecutor")
    public Future<IBpmProcInst> startProcInstAsync(ProcInstCmd procInstCmd) {
        // Runs on the startProcInstExecutor pool. The request attributes and MDC carried in the
        // command are installed on this worker thread first, so context lookups and logs match the
        // caller; the request attributes are reset in finally. On failure nothing is rethrown: the
        // current user id(s) get a socket error message, an execution error record is saved, and
        // the Future holds null.
        IBpmProcInst instance = null;
        try {
            RequestContextHolder.setRequestAttributes(procInstCmd.getServletRequestAttributes());
            LogUtil.setMDC(procInstCmd.getMDC());
            instance = this.startProcInst(procInstCmd);
        } catch (Exception e) {
            // Receivers are the comma-separated ids returned as the current user id.
            String currentUserId = ContextUtil.getCurrentUserId();

            List<String> receivers = new ArrayList<>();
            receivers.addAll(Arrays.asList(currentUserId.split(",")));

            String tilte = "用户【%s】启动流程【%s】失败";
            // The definition name comes from getDefByCmd, which throws StartFlowException if the
            // command names no definition at all; that exception would leave this catch block.
            BpmDefinePo bpmDefinition = getDefByCmd(procInstCmd);
            tilte = String.format(tilte, ContextUtil.getCurrentUserFullName(), bpmDefinition.getName());

            // The message body holds the title, then the user fields, flow fields, business data
            // and full stack trace, each section ended by a full-width semicolon.
            StringBuilder contentBuilder = new StringBuilder();
            contentBuilder.append(tilte).append("；");
            contentBuilder.append("用户数据=>").append("CurUser=").append(procInstCmd.getCurUser()).append(",").append("CurUserName=").append(procInstCmd.getCurUserName()).append("；");
            contentBuilder.append("流程数据=>").append("JumpType=").append(procInstCmd.getJumpType()).append(",").append("ProcDefId=").append(procInstCmd.getProcDefId()).append(",")
                    .append("NodeUsers=").append(procInstCmd.getNodeUsers()).append(",").append("FlowKey=").append(procInstCmd.getFlowKey()).append(",").append("DataMode=").append(procInstCmd.getDataMode())
                    .append(",").append("Destination=").append(procInstCmd.getDestination()).append(",").append("BusinessKey=").append(procInstCmd.getBusinessKey()).append("；");
            contentBuilder.append("业务数据=>").append(procInstCmd.getBusData()).append("；");
            contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");

            // The sender comes from admin.id (default 1) and the display position from
            // socket.message.expand.position (default bottom-right), with 5000 as the final
            // argument.
            SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), tilte, "error", AppUtil.getProperty("socket.message.expand.position", "bottom-right"), 5000l);
            // Records the failed command under the operation name startProcInst, with null as the
            // last argument.
            BpmUtil.saveBpmExecErr("startProcInst", procInstCmd, null);
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
        return new AsyncResult<IBpmProcInst>(instance);
    }

    /**
     * 直接获取流程开始事件
     *
     * @param instance
     * @param actionCmd
     * @param aopType
     * @return
     */
    private ApplicationEvent getBpmStartEvent(BpmInstPo instance, ActionCmd actionCmd, AopType aopType) {
        // Wraps the instance, command and AOP phase. startProcInst publishes it with PREV before
        // the engine start and POST after; saveDraft publishes only PREV.
        return new BpmStartEvent(new BpmStartModel(instance, actionCmd, aopType));
    }

    /**
     * 处理跳过的任务
     *
     * @param instance
     * @param curUser
     */
    private void handlerSkipTask(BpmInstPo instance, String curUser) {
        // Completes tasks registered in BpmnContextUtil for this instance during the engine start.
        // The registry entry is cleared before the loop, which iterates over the set already
        // fetched. Each task gets its skip result computed for curUser, and only tasks whose
        // result says skip are finished.
        String instId = instance.getId();
        // 不指定发送节点则查看是否存在跳过任务
        Set<IBpmTask> set = BpmnContextUtil.getByInstId(instId);
        // 不存在跳过任务 - 返回
        if (BeanUtils.isEmpty(set)) {
            return;
        }

        BpmnContextUtil.clearTaskByInstId(instId);

        // 存在跳过任务
        Iterator<IBpmTask> it = set.iterator();
        while (it.hasNext()) {
            IBpmTask task = it.next();
            BpmUtil.setTaskSkip(task, curUser);
            // 是跳过任务则完成该任务
            if (task.getSkipResult().isSkipTask()) {
                BpmUtil.finishTask(task, curUser);
            }
        }
    }

    private void saveSubject(BpmInstPo instance, ProcInstCmd procInstCmd) {
        // Recomputes the subject of a saved instance and writes it to the instance and to every
        // task of that instance. The task lookup sits between setForUpdate and removeForUpdate on
        // the task repository; each task is then updated one by one.
        IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
        String subject = bpmInstRepository.getSubject(processDef, procInstCmd, instance);
        instance.setSubject(subject);
        bpmInst.update(instance);
        // 更新引擎task的subject
        bpmTaskRepository.setForUpdate();
        List<BpmTaskPo> listTasks = bpmTaskRepository.findByInstId(instance.getId());
        bpmTaskRepository.removeForUpdate();
        for (BpmTaskPo defaultBpmTask : listTasks) {
            defaultBpmTask.setSubject(subject);
            bpmTask.update(defaultBpmTask);
        }
    }

    /**
     * 获取流程实例
     *
     * @param cmd
     * @param isDraft
     * @return
     */
    private BpmInstPo getBpmInst(ProcInstCmd cmd, boolean isDraft) {
        // Builds the instance for a real start. It loads the instance when the command's instId
        // exists, otherwise it creates an unsaved one from the definition. Unlike getProcInst, it
        // fills the form type and key from the global form, forces isForbidden to 0, and sets
        // isFormmal for loaded instances that lack it. createBy is the start user when given, else
        // the current user.
        IbpsProcInstCmd procInstCmd = (IbpsProcInstCmd) cmd;
        // 流程实例ID
        String instId = procInstCmd.getInstId();

        // 其他数据
        String curUser = StringUtil.isBlank(procInstCmd.getStartUser()) ? procInstCmd.getCurUser() : procInstCmd.getStartUser();

        // 更新时
        BpmInstPo inst = null;
        // A blank instId skips the lookup; a non-blank id that is not in the table also leaves
        // inst null.
        if (StringUtil.isNotBlank(instId)) {
            inst = bpmInstRepository.get(instId);
        }


        if (inst == null) {
            // 获取流程定义
            BpmDefinePo bpmDefinition = getDefByCmd(procInstCmd);

            inst = new BpmInstPo();
            if (StringUtil.isBlank(instId)) {
                inst.setId(UniqueIdUtil.getId());
            } else {
                // Keeping the requested id on the instance but clearing it on the command makes
                // startProcInst treat this as a new instance (isAdd true), inserted with the
                // caller's id.
                procInstCmd.setInstId(null);
                inst.setId(instId);
            }

            inst.setTypeId(bpmDefinition.getTypeId());
            inst.setProcDefId(bpmDefinition.getDefId());
            inst.setProcDefKey(bpmDefinition.getDefKey());
            inst.setBpmnDefId(bpmDefinition.getBpmnDefId());
            inst.setProcDefName(bpmDefinition.getName());
            inst.setBizKey(procInstCmd.getBusinessKey());
            // New instances are top-level, with parent id 0.
            inst.setParentInstId("0");

            // isFormmal is Y only for a definition whose test status is run; any other value gives
            // N. A null test status throws here.
            if (bpmDefinition.getTestStatus().equals("run")) {
                inst.setIsFormmal("Y");
            } else {
                inst.setIsFormmal("N");
            }
        }

        // The definition is read by the instance's own procDefId, so a loaded instance uses its
        // stored definition even if the command names another.
        IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(inst.getProcDefId());

        // The subject is recomputed on every call, for loaded instances as well as new ones.
        String subject = bpmInstRepository.getSubject(processDef, procInstCmd, inst);

        inst.setSubject(subject);

        BpmProcExtendDefine ext = (BpmProcExtendDefine) processDef.getBpmProcExtendDefine();
        // Only a non-empty global form sets formType and formKey; otherwise a loaded instance
        // keeps its previous values.
        if (BeanUtils.isNotEmpty(ext.getGlobalForm())) {
            inst.setFormType(ext.getGlobalForm().getType().value());
            inst.setFormKey(ext.getGlobalForm().getFormValue());
        }

        // isForbidden, createBy and createTime are overwritten even for an existing instance.
        inst.setIsForbidden((short) 0);
        inst.setCreateBy(curUser);

        // Only an instance loaded from the table can reach here with an empty value, since new
        // ones were set to Y or N above.
        if (StringUtil.isEmpty(inst.getIsFormmal())) {
            inst.setIsFormmal("Y");
        }
        inst.setCreateTime(new Date());

        // startProcInst passes false, so started instances are RUNNING.
        inst.setStatus(isDraft ? ProcInstStatus.STATUS_DRAFT.getKey() : ProcInstStatus.STATUS_RUNNING.getKey());

        // 回写流程定义ID和KEY
        procInstCmd.setProcDefId(inst.getProcDefId());
        // Writing the resolved definition id and key back means later readers of the command see
        // them even when the caller gave only a BPMN definition id; the async error message reads
        // them.
        procInstCmd.setFlowKey(inst.getProcDefKey());
        return inst;
    }

    /**
     * 通过命令对象获取流程定义对象
     *
     * @param procInstCmd
     * @return
     */
    private BpmDefinePo getDefByCmd(ProcInstCmd procInstCmd) {
        // Precedence is ProcDefId, then FlowKey, then BpmnDefId; only the first non-empty one is
        // used. Example: ProcDefId empty and FlowKey set gives getByDefKey(flowKey, false), and
        // BpmnDefId is ignored. All three empty throws StartFlowException. The BPMN path first
        // maps the id to a definition id and passes that to getByBpmnDefId.
        BpmDefinePo bpmDefine = null;
        if (StringUtil.isEmpty(procInstCmd.getProcDefId()) && StringUtil.isEmpty(procInstCmd.getFlowKey()) && StringUtil.isEmpty(procInstCmd.getBpmnDefId())) {
            throw new StartFlowException("没有传入流程定义ID,请传入ProcDefId,FlowKey,BpmnDefId中的任何一个");
        }
        if (StringUtil.isNotEmpty(procInstCmd.getProcDefId())) {
            bpmDefine = bpmDefineRepository.get(procInstCmd.getProcDefId());
        } else if (StringUtil.isNotEmpty(procInstCmd.getFlowKey())) {
            bpmDefine = bpmDefineRepository.getByDefKey(procInstCmd.getFlowKey(), false);
        } else {
            String defId = bpmDefineRepository.getDefIdByBpmnDefId(procInstCmd.getBpmnDefId());
            bpmDefine = bpmDefineRepository.getByBpmnDefId(defId);
        }
        return bpmDefine;
    }

    public IBpmProcInst saveDraft(ProcInstCmd procInstCmd) {
        // Saves without starting the engine. It builds the instance in draft form, publishes only
        // the PREV start event, inserts or updates the row, and recomputes the subject for it and
        // its tasks. It then logs SAVE_DRAFT for the current context user. The variables added
        // below are not passed to any engine call in this method.
        if (BeanUtils.isEmpty(procInstCmd)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(), StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getText());
        }

        BpmInstPo instance = getProcInst(procInstCmd, true);

        // 发布事件
        AppUtil.publishEvent(getBpmStartEvent(instance, procInstCmd, AopType.PREV));
        procInstCmd.addVariable("businessKey_", instance.getBizKey());
        procInstCmd.addVariable("subject_", instance.getSubject());
        procInstCmd.addVariable("instanceId_", instance.getId());
        procInstCmd.addVariable("processDefId_", instance.getProcDefId());
        procInstCmd.addVariable("flowKey_", instance.getProcDefKey());

        // Checked after getProcInst, which clears an instId that was not found, so that case
        // inserts with the caller's id.
        if (StringUtil.isEmpty(procInstCmd.getInstId())) {
            bpmInst.create(instance);
        } else {
            bpmInst.update(instance);
        }

        saveSubject(instance, procInstCmd);

        // 日志
        BpmOperUtil.saveInstLog(BpmOperTypeEnum.SAVE_DRAFT, ContextUtil.getCurrentUserId(), "", instance);
        return instance;
    }


    /**
     * 异步保存草稿
     *
     * @param procInstCmd
     */
    @Async("startProcInstExecutor")
    public Future<IBpmProcInst> saveDraftAsync(ProcInstCmd procInstCmd) {
        // Same flow as startProcInstAsync, but a failure only sends the socket message, titled as
        // a save failure. No execution error record is saved, and the Future holds null.
        IBpmProcInst instance = null;
        try {
            RequestContextHolder.setRequestAttributes(procInstCmd.getServletRequestAttributes());
            LogUtil.setMDC(procInstCmd.getMDC());
            instance = this.saveDraft(procInstCmd);
        } catch (Exception e) {
            // Receivers are the comma-separated current user id(s).
            String adminIds = ContextUtil.getCurrentUserId();

            List<String> receivers = new ArrayList<>();
            receivers.addAll(Arrays.asList(adminIds.split(",")));

            String tilte = "用户【%s】保存流程【%s】失败";
            BpmDefinePo bpmDefinition = getDefByCmd(procInstCmd);
            tilte = String.format(tilte, ContextUtil.getCurrentUserFullName(), bpmDefinition.getName());

            StringBuilder contentBuilder = new StringBuilder();
            contentBuilder.append(tilte).append("；");
            contentBuilder.append("用户数据=>").append("CurUser=").append(procInstCmd.getCurUser()).append(",").append("CurUserName=").append(procInstCmd.getCurUserName()).append("；");
            contentBuilder.append("流程数据=>").append("JumpType=").append(procInstCmd.getJumpType()).append(",").append("ProcDefId=").append(procInstCmd.getProcDefId()).append(",")
                    .append("NodeUsers=").append(procInstCmd.getNodeUsers()).append(",").append("FlowKey=").append(procInstCmd.getFlowKey()).append(",").append("DataMode=").append(procInstCmd.getDataMode())
                    .append(",").append("Destination=").append(procInstCmd.getDestination()).append(",").append("BusinessKey=").append(procInstCmd.getBusinessKey()).append("；");
            contentBuilder.append("业务数据=>").append(procInstCmd.getBusData()).append("；");
            contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");

            SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), tilte, "error", AppUtil.getProperty("socket.message.expand.position", "bottom-right"), 5000l);

        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
        return new AsyncResult<IBpmProcInst>(instance);
    }

    /**
     * 获取流程实例
     *
     * @param cmd
     * @param isDraft
     * @return
     */
    private BpmInstPo getProcInst(ProcInstCmd cmd, boolean isDraft) {
        // Draft-oriented counterpart of getBpmInst: it loads or creates the instance the same way,
        // but createBy is always curUser. With isDraft true it forces DRAFT status, isFormmal N
        // and bpmnInstId 0, since no engine instance exists yet. It does not touch form type, form
        // key or isForbidden.
        IbpsProcInstCmd processInstCmd = (IbpsProcInstCmd) cmd;
        String instId = processInstCmd.getInstId();
        // 当前用户
        String curUser = processInstCmd.getCurUser();
        // 更新时
        BpmInstPo instance = null;
        if (StringUtil.isNotEmpty(instId)) {
            instance = bpmInstRepository.get(instId);
        }
        if (instance == null) {
            // 获取流程定义
            BpmDefinePo bpmDefinition = getDefByCmd(processInstCmd);

            instance = new BpmInstPo();
            if (StringUtil.isEmpty(instId)) {
                instance.setId(UniqueIdUtil.getId());
            } else {
                // Same id handling as getBpmInst: the caller's id is kept and the command's instId
                // cleared, so saveDraft inserts.
                processInstCmd.setInstId(null);
                instance.setId(instId);
            }

            instance.setTypeId(bpmDefinition.getTypeId());
            instance.setProcDefId(bpmDefinition.getDefId());
            instance.setProcDefKey(bpmDefinition.getDefKey());
            instance.setBpmnDefId(bpmDefinition.getBpmnDefId());
            instance.setProcDefName(bpmDefinition.getName());
            instance.setBizKey(processInstCmd.getBusinessKey());
            instance.setParentInstId("0");
            if (bpmDefinition.getTestStatus().equals("run")) {
                instance.setIsFormmal("Y");
            }
        }
        IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());

        String subject = bpmInstRepository.getSubject(processDef, processInstCmd, instance);
        instance.setSubject(subject);
        instance.setCreateBy(curUser);
        instance.setCreateTime(new Date());
        if (isDraft) {
            instance.setStatus(ProcInstStatus.STATUS_DRAFT.getKey());
            instance.setIsFormmal("N");
            instance.setBpmnInstId("0");
        } else {
            instance.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
        }

        // 回写流程定义ID和KEY
        IbpsProcInstCmd procInstCmd = processInstCmd;
        procInstCmd.setProcDefId(instance.getProcDefId());
        procInstCmd.setFlowKey(instance.getProcDefKey());
        return instance;
    }

    /**
     * 启动已经保存的草稿流程
     *
     * @param procInst
     * @param variables
     * @return
     */
    public IBpmProcInst startDraftProcInst(IBpmProcInst procInst, Map<String, Object> variables) {
        // Starts a saved draft by its id; any status other than DRAFT throws StartFlowException. A
        // fresh IbpsProcInstCmd carries only the instance id and, when non-empty, the variables,
        // with no user fields set. startProcInst then reloads the stored instance, treats it as
        // existing (isAdd false) and switches the business data save mode to update.
        if (BeanUtils.isEmpty(procInst)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_EMPTY.getCode(), StateEnum.ERROR_BPMN_INST_EMPTY.getText());
        }

        String instId = procInst.getId();

        if (!ProcInstStatus.STATUS_DRAFT.getKey().equals(procInst.getStatus())) {
            throw new StartFlowException("启动流程失败,此实例已经启动");
        }
        IbpsProcInstCmd processInstCmd = new IbpsProcInstCmd();
        processInstCmd.setInstId(instId);
        if (BeanUtils.isNotEmpty(variables)) {
            processInstCmd.setVariables(variables);
        }
        return this.startProcInst(processInstCmd);
    }

    /**
     * 异步启动草稿。
     *
     * @param procInst
     * @param variables
     * @return
     */
    @Async("startProcInstExecutor")
    public Future<IBpmProcInst> startDraftProcInstAsync(IBpmProcInst procInst, Map<String, Object> variables) {
        // There is no try/catch here. A failure from startDraftProcInst reaches the caller through
        // the returned Future, as Spring @Async does for Future return types. No request
        // attributes or MDC are installed on the worker thread.
        IBpmProcInst instance = this.startDraftProcInst(procInst, variables);
        return new AsyncResult<IBpmProcInst>(instance);
    }

    private List<IBpmProcInst> trans(List<BpmInstPo> instList) {
        // Copies the POs into an interface-typed list; null or empty input gives an empty mutable
        // list.
        List<IBpmProcInst> result = new ArrayList<IBpmProcInst>();
        if (BeanUtils.isNotEmpty(instList)) {
            for (BpmInstPo po : instList) {
                result.add(po);
            }
        }
        return result;
    }

    /**
     * 根据用户ID，获取所有实例(开始人员为用户)
     *
     * @param userId
     * @return
     */
    public List<IBpmProcInst> getProcInstByUser(String userId) {
        // An empty user id short-circuits to an immutable empty list without querying; the
        // user-based queries below use the same guard.
        if (StringUtil.isEmpty(userId)) {
            return Collections.emptyList();
        }
        List<BpmInstPo> instList = bpmInstRepository.findByUserId(userId);
        return trans(instList);
    }

    /**
     * 根据用户ID，获取实例(开始人员为该用户，有分页)
     *
     * @param userId
     * @param page
     * @return
     */
    public List<IBpmProcInst> getProcInstByUser(String userId, Page page) {
        // Paged form; the page object is passed straight through to the repository.
        if (StringUtil.isEmpty(userId)) {
            return Collections.emptyList();
        }
        List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, page);
        return trans(instList);
    }

    /**
     * 根据用户ID，获取实例(开始人员为该用户，有过滤)
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public List<IBpmProcInst> getProcInstByUser(String userId, QueryFilter queryFilter) {
        // Filtered form of the started-by-user query.
        if (StringUtil.isEmpty(userId)) {
            return Collections.emptyList();
        }
        List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, queryFilter);
        return trans(instList);
    }

    /**
     * 根据用户id获取参与实例
     *
     * @param userId
     * @return
     */
    public List<IBpmProcInst> getAttendProcInstByUserId(String userId) {
        // Instances the user took part in, as opposed to ones they started.
        if (StringUtil.isEmpty(userId)) {
            return Collections.emptyList();
        }
        List<BpmInstPo> instList = bpmInstRepository.findByAttendUserId(userId);
        return trans(instList);
    }

    /**
     * 根据用户ID获取参与实例(有分页)
     *
     * @param userId
     * @param page
     * @return
     */
    public List<IBpmProcInst> getAttendProcInstByUser(String userId, Page page) {
        if (StringUtil.isEmpty(userId)) {
            return Collections.emptyList();
        }
        List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, page);
        return trans(instList);
    }

    /**
     * 根据用户ID获取参与实例(有过滤)
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public List<IBpmProcInst> getAttendProcInstByUser(String userId, QueryFilter queryFilter) {
        if (StringUtil.isEmpty(userId)) {
            return Collections.emptyList();
        }
        List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, queryFilter);
        return trans(instList);
    }

    /**
     * 获取草稿
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public List<IBpmProcInst> getDraftByUser(String userId, QueryFilter queryFilter) {
        // Drafts belonging to the given user, narrowed by the filter.
        if (StringUtil.isEmpty(userId)) {
            return Collections.emptyList();
        }
        List<BpmInstPo> instList = bpmInstRepository.queryDrafts(userId, queryFilter);
        return trans(instList);
    }

    /**
     * 获取所有实例
     *
     * @param queryFilter
     * @return
     */
    public List<IBpmProcInst> getAll(QueryFilter queryFilter) {
        // No guard: the filter goes straight to the repository.
        List<BpmInstPo> instList = bpmInstRepository.query(queryFilter);
        return trans(instList);
    }

    /**
     * 删除该流程实例(删除流程执行实例、历史实例)
     *
     * @param processInstId
     * @return
     */
    public boolean delProcInst(String processInstId) {
        // Removes the running row and the history row under the same id. An empty id throws;
        // otherwise the method returns true.
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }
        // 删除实例
        bpmInst.remove(processInstId);
        // 删除历史实例
        bpmInstHis.remove(processInstId);

        return true;
    }

    /**
     * 暂停流程实例。<br>
     *
     * @param processInstId 流程实例ID<br>
     * @return true/false<br>
     */
    @Override
    public boolean suspendProcInst(String processInstId) {

        // Convenience form: asks the engine to suspend as well (already false) and records an
        // empty cause.
        return suspendProcInst(processInstId, false, "");
    }

    /**
     * 恢复流程实例。
     *
     * @param processInstId
     * @return
     */
    @Override
    public boolean recoverProcInst(String processInstId) {

        // Convenience form: asks the engine to activate as well and records an empty cause.
        return recoverProcInst(processInstId, false, "");
    }


    /**
     * 暂停流程实例。<br>
     *
     * @param processInstId 流程实例ID<br>
     * @param already       引擎层面是否已经暂停了<br>
     * @param cause         暂停原因<br>
     * @return true/false<br>
     */
    @Override
    public boolean suspendProcInst(String processInstId, boolean already, String cause) {
        // The id here is the engine instance id: it goes to the engine and to the ByBpmnInstanceId
        // updates. With already true the engine call is skipped. Then the instance status, the
        // task status and the instance status in task data are all set to suspended, stamped with
        // the current user and cause.
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }

        if (!already) {
            natProInstService.suspendProcInstById(processInstId);
        }

        bpmInst.updateStatusByBpmnInstanceId(processInstId, ProcInstStatus.STATUS_SUSPEND.getKey(), context.getCurrentUserId(), cause);
        // 更新任务暂停
        bpmTask.updateStatusByBpmnInstanceId(processInstId, BpmTaskPo.SUSPEND, context.getCurrentUserId(), cause);
        bpmActionService.updateTaskDataOfInstStatusByBpmInstId(processInstId, ProcInstStatus.STATUS_SUSPEND.getKey());
        return true;
    }

    /**
     * 恢复流程实例
     *
     * @param processInstId
     * @param already
     * @param cause
     * @return
     */
    @Override
    public boolean recoverProcInst(String processInstId, boolean already, String cause) {
        // Reverse of suspendProcInst. It activates the engine instance unless already is true. It
        // then sets the instance to RUNNING, the tasks to UNSUSPEND, and the instance status in
        // task data to RUNNING.
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }
        if (!already) {
            natProInstService.activateProcInstById(processInstId);
        }

        bpmInst.updateStatusByBpmnInstanceId(processInstId, ProcInstStatus.STATUS_RUNNING.getKey(), context.getCurrentUserId(), cause);
        // 更新任务恢复
        bpmTask.updateStatusByBpmnInstanceId(processInstId, BpmTaskPo.UNSUSPEND, context.getCurrentUserId(), cause);
        bpmActionService.updateTaskDataOfInstStatusByBpmInstId(processInstId, ProcInstStatus.STATUS_RUNNING.getKey());

        return true;
    }

    /**
     * 通过任务ID批量暂停流程实例
     *
     * @param taskIds 任务ID
     * @return true/false
     */
    @Override
    public boolean batchSuspendProcInst(String taskIds) {
        // Splits the comma-separated task ids and picks a strategy from bpm.task.batch.type.
        // foreach suspends them one by one on this thread and stops at the first exception.
        // executor, the default, runs them on a pool. Any other value processes nothing and still
        // returns true.
        if (StringUtil.isEmpty(taskIds)) {
            throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getCode(), StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getText());
        }
        String[] ids = StringUtil.split(taskIds, ",");

        String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
        if ("foreach".equalsIgnoreCase(batchType)) {
            for (String taskId : ids) {
                this.suspendProcInstInner(taskId);
            }
        } else if ("executor".equalsIgnoreCase(batchType)) {
            this.suspendProcInstExecutor(ids);
        }
        return true;
    }

    /**
     * 使用线程池进行暂停
     *
     * @param ids
     */
    private void suspendProcInstExecutor(String[] ids) {
        // Captures the caller's context, request attributes and MDC so each runner thread acts as
        // the caller. batchSignValid sorts ids into signTaskSet groups and is given errorJoiner.
        // Ids outside those groups get one ProccessTaskRunner each. Grouped ids run only when
        // bpm.task.batch.sign is merge, as one ProccessTasksRunner per group keyed by the list's
        // text; with the default tip they are not run.
        if (BeanUtils.isEmpty(ids)) {
            return;
        }

        ExecutorService executorService = null;
        MultiTaskExecutor executor = null;

        StringJoiner errorJoiner = new StringJoiner("");

        try {
            // 线程池执行
            String name = "suspendProcInst";
            executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
            executor = new MultiTaskExecutor(name, executorService);

            // 现在只处理批量活动签的问题
            ContextModelVo contextVo = ContextUtil.getContextVo();
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            Map<String, String> mdcMap = LogUtil.getMDC();

            Map<String, List<String>> signTaskSet = new LinkedHashMap<String, List<String>>();
            BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);

            // hasTask stays false when every id belongs to a group and merge is off; the executor
            // is then never started.
            boolean hasTask = false;
            for (String taskId : ids) {
                if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
                    hasTask = true;
                    executor.addTask(taskId, new ProccessTaskRunner(this, contextVo, requestAttributes, mdcMap, taskId));
                }
            }

            String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");

            if ("merge".equals(batchSign)) {
                Set<Map.Entry<String, List<String>>> entryEntries = signTaskSet.entrySet();
                Iterator<Map.Entry<String, List<String>>> it = entryEntries.iterator();
                while (it.hasNext()) {
                    hasTask = true;
                    List<String> values = it.next().getValue();
                    executor.addTask(values.toString(), new ProccessTasksRunner(this, contextVo, requestAttributes, mdcMap, values));
                }
            }

            if (hasTask) {
                executor.start();
                executor.waitForTasks();

                Map<String, Exception> results = executor.getResults();
                if (logger.isDebugEnabled())
                    logger.debug("executor results => {}", results);

                results.forEach((k, v) -> {
                    if (null != v) {
                        logger.error("{}", v.getMessage(), v);
                        // Each failure's analysed cause is joined with an empty separator, so the
                        // messages run together in the final text.
                        errorJoiner.add(com.lc.ibps.base.core.util.ExceptionUtil.analysisCause(v));
                    }
                });

            }
            if ((errorJoiner.length()) > 0) {
                //抛出异常，以便事务的回滚
                throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR.getCode(), errorJoiner.toString());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            executor = null;
            executorService = null;
        }
    }

    /**
     * 通过任务ID暂停流程实例[仅供内部使用]
     *
     * 注意：任务ID对应的流程实例没有被暂停时才允许暂停，否则抛异常
     */
    @Override
    public void suspendProcInstInner(String taskId) {
        // Resolves a task id to its instance and suspends it. A missing task throws, an instance
        // already SUSPEND throws with the task subject, and a blank engine instance id throws. The
        // status check reads the platform instance by procInstId, while the suspend call uses the
        // task's engine id. Any failure inside suspendProcInst is replaced by a generic
        // suspend-failed error.
        BpmTaskPo task = bpmTaskRepository.get(taskId);
        if (BeanUtils.isEmpty(task)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY.getCode(), StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY.getText());
        }

        String procInstId = task.getProcInstId();
        BpmInstPo instPo = bpmInstRepository.get(procInstId);
        if (BeanUtils.isNotEmpty(instPo) && ProcInstStatus.STATUS_SUSPEND.getKey().equals(instPo.getStatus())) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getCode(), String.format(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getText(), task.getSubject()), task.getSubject());
        }

        String processInstId = task.getBpmnInstId();
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }
        try {
            this.suspendProcInst(processInstId);
        } catch (Exception e) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED.getCode(), StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED.getText());
        }
    }

    /**
     * 恢复流程实例(可批量)
     *
     * @param taskIds 任务ID
     * @return true/false
     */
    public boolean batchRecoverProcInst(String taskIds) {
        // Mirror of batchSuspendProcInst, with the same foreach and executor choice read from
        // bpm.task.batch.type.
        if (StringUtil.isEmpty(taskIds)) {
            throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getCode(), StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getText());
        }

        String[] ids = StringUtil.split(taskIds, ",");

        String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
        if ("foreach".equalsIgnoreCase(batchType)) {
            for (String taskId : ids) {
                this.recoverProcInstInner(taskId);
            }
        } else if ("executor".equalsIgnoreCase(batchType)) {
            this.recoverProcInstExecutor(ids);
        }
        return true;
    }

    /**
     * 使用线程池恢复流程实例
     *
     * @param ids
     */
    private void recoverProcInstExecutor(String[] ids) {
        // Same flow as suspendProcInstExecutor, using the recover runners and the recover error
        // code.
        if (BeanUtils.isEmpty(ids)) {
            return;
        }

        ExecutorService executorService = null;
        MultiTaskExecutor executor = null;

        StringJoiner errorJoiner = new StringJoiner("");

        try {
            // 线程池执行
            String name = "recoverProcInst";
            executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
            executor = new MultiTaskExecutor(name, executorService);

            // 现在只处理批量活动签的问题
            ContextModelVo contextVo = ContextUtil.getContextVo();
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            Map<String, String> mdcMap = LogUtil.getMDC();

            Map<String, List<String>> signTaskSet = new LinkedHashMap<String, List<String>>();
            BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);

            boolean hasTask = false;
            for (String taskId : ids) {
                if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
                    hasTask = true;
                    executor.addTask(taskId, new ProccessTaskRecoverRunner(this, contextVo, requestAttributes, mdcMap, taskId));
                }
            }

            String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");

            if ("merge".equals(batchSign)) {
                Set<Map.Entry<String, List<String>>> entryEntries = signTaskSet.entrySet();
                Iterator<Map.Entry<String, List<String>>> it = entryEntries.iterator();
                while (it.hasNext()) {
                    hasTask = true;
                    List<String> values = it.next().getValue();
                    executor.addTask(values.toString(), new ProccessTasksRecoverRunner(this, contextVo, requestAttributes, mdcMap, values));
                }
            }

            if (hasTask) {
                executor.start();
                executor.waitForTasks();

                Map<String, Exception> results = executor.getResults();
                if (logger.isDebugEnabled())
                    logger.debug("executor results => {}", results);

                results.forEach((k, v) -> {
                    if (null != v) {
                        logger.error("{}", v.getMessage(), v);
                        errorJoiner.add(com.lc.ibps.base.core.util.ExceptionUtil.analysisCause(v));
                    }
                });

            }
            if ((errorJoiner.length()) > 0) {
                //抛出异常，以便事务的回滚
                throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_INST_RECOVER_PROC_EXECUTOR.getCode(), errorJoiner.toString());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            executor = null;
            executorService = null;
        }
    }

    /**
     * 通过任务ID恢复挂起的流程实例[仅供内部使用]
     * <pre>
     * 注意：任务ID对应的流程实例没有恢复运行时才允许恢复，否则抛异常
     * </pre>
     *
     * @param taskId 任务ID<br>
     */
    @Override
    public void recoverProcInstInner(String taskId) {
        // Mirror of suspendProcInstInner: it rejects a missing task, an instance already RUNNING
        // or a blank engine id, and wraps any recover failure in one generic error. Any status
        // other than RUNNING, not only SUSPEND, passes the check.
        BpmTaskPo task = bpmTaskRepository.get(taskId);
        if (BeanUtils.isEmpty(task)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED.getCode(), StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED.getText());
        }

        String procInstId = task.getProcInstId();
        BpmInstPo instPo = bpmInstRepository.get(procInstId);
        if (BeanUtils.isNotEmpty(instPo) && ProcInstStatus.STATUS_RUNNING.getKey().equals(instPo.getStatus())) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getCode(), String.format(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getText(), task.getSubject()), task.getSubject());
        }

        String processInstId = task.getBpmnInstId();
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }
        try {
            this.recoverProcInst(processInstId);
        } catch (Exception e) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_FIN.getCode(), StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_FIN.getText());
        }
    }

    /**
     * 判断流程实例是否已暂停
     *
     * @param processInstId 流程实例ID<br>
     * @return true/fasle<br>
     */
    @Override
    public boolean isSuspendByInst(String processInstId) {
        // Unlike suspendProcInst, this id is the platform instance id read from the instance
        // table; a missing instance throws rather than returning false.
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }

        BpmInstPo inst = bpmInstRepository.get(processInstId);
        if (BeanUtils.isEmpty(inst)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getCode(), StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getText());
        }

        return ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus());
    }

    /**
     * 结束流程实例。<br>
     * 注意:删除该实例待办任务、更新流程结束时间、更新流程状态、转历史记录<br>
     *
     * @param processInstId 流程实例ID<br>
     * @return true/false<br>
     */
    public boolean endProcInst(String processInstId) {
        // Ends an instance by its platform id, in this order. It marks the instance END with
        // duration, result type and end time, then deletes its tasks and updates the row. It
        // archives, then deletes, the approvals. It copies the instance to history, then deletes
        // it. Finally it ends the engine instance by the stored bpmnInstId.
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }

        BpmInstPo inst = bpmInstRepository.get(processInstId);
        inst.setStatus(ProcInstStatus.STATUS_END.getKey());
        // Duration is in milliseconds since createTime.
        inst.setDuration(getDuration(inst.getCreateTime()));
        inst.setResultType("ebdProcess");
        inst.setEndTime(new Date());

        // 查找并删除本任务
        List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(processInstId);
        bpmTask.delByRelateTaskId(tasks);
        // 更新流程实例数据
        bpmInst.update(inst);

        // 保存到审批历史
        bpmApprove.archiveHistory(processInstId);

        // 保存后删除审批处理意见
        bpmApprove.delByInstId(processInstId);

        // 保存本流程实例
        bpmInst.createHistory(processInstId);

        bpmInst.delete(processInstId);

        natProInstService.endProcInst(inst.getBpmnInstId());

        return true;
    }

    private Long getDuration(Date createTime) {
        // Example: created at 1,000,000 ms with SystemClock.now() at 1,060,000 ms gives 60,000,
        // one minute. A null createTime throws.
        Long duration = SystemClock.now() - createTime.getTime();
        return duration;
    }

    /**
     * 通过流程实例ID，获取该流程实例。
     *
     * @param processInstId 流程实例Id<br>
     * @return 该流程实例<br>
     */
    @Override
    public IBpmProcInst getProcInst(String processInstId) {
        // Reads only the running table, by platform id; an empty id throws.
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }

        return bpmInstRepository.get(processInstId);
    }

    /**
     * 通过引擎的实例ID，获取该流程实例。
     *
     * @param bpmnInstId 引擎流程实例Id<br>
     * @return 该流程实例<br>
     */
    @Override
    public IBpmProcInst getProcInstByBpmnInst(String bpmnInstId) {
        if (StringUtil.isEmpty(bpmnInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }

        // Looks up by engine id in the running table first, then in history, returning whatever
        // the history lookup gives if the first misses.
        BpmInstPo bpmInstPo = bpmInstRepository.getByInstId(bpmnInstId);
        if (BeanUtils.isEmpty(bpmInstPo)) {
            bpmInstPo = bpmInstRepository.getHistoryByInstId(bpmnInstId);
        }

        return bpmInstPo;
    }

    /**
     * 获取最顶层的流程实例<br>
     * 如果存在，返回顶层流程实例<br>
     * 如果不存在，返回本身<br>
     *
     * @param instId
     * @return
     */
    @Override
    public IBpmProcInst getTopBpmProcInst(String instId) {
        // No empty-id guard here; the repository decides how the top-level instance is found.
        return bpmInstRepository.getTopBpmProcInst(instId);
    }


    /**
     * 通过候选人或任务候选组获取实例
     *
     * @param userId
     * @param groupList
     * @return
     */
    public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList) {
        // Both a user id and a non-empty group list are required, and either one missing throws
        // before any query. The paged and filtered forms below apply the same guards.
        if (StringUtil.isEmpty(userId)) {
            throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
        }

        if (BeanUtils.isEmpty(groupList)) {
            throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
        }

        List<BpmInstPo> rs = bpmInstRepository.findByUserIdGroupList(userId, groupList);
        return trans(rs);
    }

    /**
     * 通过候选人或任务候选组获取实例(带分页)
     *
     * @param userId
     * @param groupList
     * @param page
     * @return
     */
    public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, Page page) {
        if (StringUtil.isEmpty(userId)) {
            throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
        }

        if (BeanUtils.isEmpty(groupList)) {
            throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
        }
        // Paged variant; the page is passed through unchanged.
        List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, page);
        return trans(rs);
    }

    /**
     * 通过候选人或任务候选组获取实例(带过滤)
     *
     * @param userId
     * @param groupList
     * @param queryFilter
     * @return
     */
    public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, QueryFilter queryFilter) {
        if (StringUtil.isEmpty(userId)) {
            throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
        }

        if (BeanUtils.isEmpty(groupList)) {
            throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
        }
        // Filtered variant; the filter is passed through unchanged.
        List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, queryFilter);
        return trans(rs);
    }

    /**
     * 删除对应流程定义KEY下的所有测试实例
     *
     * @param defKey
     */
    public void delTestInstByDefKey(String defKey) {
        // Removes the test instances of the definition key; an empty key throws.
        if (StringUtil.isEmpty(defKey)) {
            throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getText());
        }

        bpmInst.removeTestInstByDefKey(defKey);

    }

    /**
     * 撤回流程实例
     *
     * @param instanceId 流程实例ID
     * @param informType 通知方式
     * @param cause
     * @param curUser
     * @return
     */
    public ResultMessage revokeInst(String instanceId, String informType, String cause, String curUser) {
        if (StringUtil.isEmpty(instanceId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }

        return null;
    }

    /**
     * 查找流程节点的审批人<br/>
     *
     * @param processInstId 流程实例ID<br/>
     * @return 节点列表<br/>
     */
    public List<IBpmNodeDefine> findApprovalNodes(String processInstId) {
        // Returns the node definitions of this instance that have an approval record with an
        // auditor. Records with no auditor, or whose procDefId and taskKey resolve to no node, are
        // skipped. No approvals gives an immutable empty list.
        if (StringUtil.isEmpty(processInstId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
        }

        // 获取审批列表
        List<BpmApprovePo> approvals = bpmApproveRepository.getByInstId(processInstId);
        if (BeanUtils.isEmpty(approvals)) {
            return Collections.emptyList();
        }

        List<IBpmNodeDefine> result = new ArrayList<>();

        // 根据流程定义ID和节点KEY获取节点信息
        IBpmNodeDefine node = null;
        for (BpmApprovePo po : approvals) {
            if (StringUtil.isEmpty(po.getAuditor())) {
                continue;
            }

            node = bpmDefineReader.getNode(po.getProcDefId(), po.getTaskKey());
            if (BeanUtils.isEmpty(node))
                continue;

            // Remove-then-add keeps one entry per node, as judged by equals, and moves it to the
            // position of its latest approval. Example: approvals on nodes A, B, A give [B, A].
            result.remove(node);
            result.add(node);
        }

        return result;
    }

    /**
     * 通过业务主键获取业务实例
     *
     * @param bizKey
     * @return
     */
    public IBpmProcInst getInfoByBizKey(String bizKey) {

        // Searches the running table, then history; if neither has the business key it throws
        // instead of returning null.
        if (StringUtil.isEmpty(bizKey)) {
            throw new BaseException(StateEnum.ERROR_BPMN_BUSINESS_PRIMARY_KEY_EMPTY.getCode(), StateEnum.ERROR_BPMN_BUSINESS_PRIMARY_KEY_EMPTY.getText());
        }

        // 先查执行表，查不到再查历史表
        IBpmProcInst instHis = bpmInstRepository.getInfoByBizKey(bizKey);
        if (BeanUtils.isEmpty(instHis)) {
            instHis = bpmInstRepository.getHistoryByBizKey(bizKey);
            if (BeanUtils.isEmpty(instHis)) {
                throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM.getCode(), StateEnum.ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM.getText());
            }
        }
        return instHis;
    }

    /**
     * 通过流程定义KEY和业务主键获取流程实例
     *
     * @param defKey
     * @param bizKey
     * @return
     */
    public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
        // No guard: empty keys go straight to the repository.
        return bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
    }

    /**
     * 获取草稿数据
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public String queryDrafts(String userId, QueryFilter queryFilter) {
        // Unlike getDraftByUser there is no empty-id check; the draft rows are returned as JSON
        // text.
        List<BpmInstPo> list = this.bpmInstRepository.queryDrafts(userId, queryFilter);
        String json = JacksonUtil.toJsonString(list);
        return json;
    }

    /**
     * 我已完成的办件
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public String queryCompleted(String userId, QueryFilter queryFilter) {
        // Completed work comes from the history repository, serialized to JSON.
        List<BpmInstHisPo> list = bpmInstHisRepository.queryCompleted(userId, queryFilter);
        String json = JacksonUtil.toJsonString(list);
        return json;
    }

    /**
     * 我的申请 即我发起的已经发起的流程
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public String queryRequest(String userId, QueryFilter queryFilter) {
        // Instances the user requested, read from the running table and serialized to JSON.
        List<BpmInstPo> list = bpmInstRepository.queryRequest(userId, queryFilter);
        String json = JacksonUtil.toJsonString(list);
        return json;
    }

    /**
     * 已办事宜
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public String queryHandled(String userId, QueryFilter queryFilter) {
        // Handled items come from the running table, serialized to JSON.
        List<BpmInstPo> list = bpmInstRepository.queryHandled(userId, queryFilter);
        String json = JacksonUtil.toJsonString(list);
        return json;
    }

    /**
     * 办结事宜
     *
     * @param userId
     * @param queryFilter
     * @return
     */
    public String queryEndHandled(String userId, QueryFilter queryFilter) {
        // End-handled items come from the history repository, serialized to JSON.
        List<BpmInstHisPo> list = bpmInstHisRepository.queryEndHandled(userId, queryFilter);
        String json = JacksonUtil.toJsonString(list);
        return json;
    }


}
