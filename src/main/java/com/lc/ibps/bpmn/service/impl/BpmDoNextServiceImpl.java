/*
 * Runs the work around a task-finish step. before() first stores the business data sent with the
 * command, in the way its data mode selects, and then runs the "before" hook; after() runs only
 * the "after" hook. Business data is parsed and merged into a DataObjectModel through the form
 * instance service, saved, and the resulting keys are recorded as BpmBusRelPo link rows. The built
 * models are passed on under "bo_inst_". Hook lookup prefers node properties, falls back to
 * process-level attributes, and lets a configured action in bpmActionService take precedence over
 * the handler string.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SubDataVo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.exception.HandlerException;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmDoNextService;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmBusRel;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.HandlerUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction, so data saved and links created during one
 * before() call commit or roll back together with that call.
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmDoNextServiceImpl implements BpmDoNextService {
    private BpmInstRepository bpmProcInstRepository;
    private BpmBusRelRepository bpmBusRelRepository;
    private BpmTaskRepository bpmTaskRepository;
    private IBpmDefineReader bpmDefineReader;
    private IBoInstanceService boInstanceService;
    private DataObjectHandler dataObjectHandler;
    private BpmBoService bpmBoService;
    private BpmBusRel bpmBusRelDomain;
    private BpmActionService bpmActionService;

    @Autowired
    public void setBpmProcInstRepository(BpmInstRepository bpmProcInstRepository) {
        this.bpmProcInstRepository = bpmProcInstRepository;
    }

    @Autowired
    public void setBpmBusRelRepository(BpmBusRelRepository bpmBusRelRepository) {
        this.bpmBusRelRepository = bpmBusRelRepository;
    }

    @Autowired
    public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
        this.bpmTaskRepository = bpmTaskRepository;
    }

    @Autowired
    public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
        this.bpmDefineReader = bpmDefineReader;
    }

    @Autowired
    public void setBoInstanceService(IBoInstanceService boInstanceService) {
        this.boInstanceService = boInstanceService;
    }

    @Autowired
    public void setDataObjectHandler(DataObjectHandler dataObjectHandler) {
        this.dataObjectHandler = dataObjectHandler;
    }

    @Autowired
    public void setBpmBoService(BpmBoService bpmBoService) {
        this.bpmBoService = bpmBoService;
    }

    @Autowired
    public void setBpmBusRelDomain(BpmBusRel bpmBusRelDomain) {
        this.bpmBusRelDomain = bpmBusRelDomain;
    }

    @Autowired
    public void setBpmActionService(BpmActionService bpmActionService) {
        this.bpmActionService = bpmActionService;
    }

    /**
     * 执行事件勾子之前
     *
     * @param model
     */
    @Override
    public void before(DoNextModel model) {
        // Data is saved before the hook runs, so a before-handler receives the same cmd already
        // carrying "bo_inst_". A failure in either step is rethrown wrapped in BaseException.
        try {
            saveBusLink(model);
            executeHandler(model, true);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 执行事件勾子之后
     *
     * @param model
     */
    @Override
    public void after(DoNextModel model) {
        // No business data is saved on the after side, and exceptions from the hook are not
        // rewrapped here.
        this.executeHandler(model, false);
    }

    /**
     * 保存业务信息
     *
     * @param model
     */
    private void saveBusLink(DoNextModel model) {
        // The cast assumes the model always carries an IbpsTaskFinishCmd; any other TaskFinishCmd
        // fails with ClassCastException, which before() wraps.
        IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) model.getTaskFinishCmd();
        // 获取数据模式
        String dataMode = cmd.getDataMode();

        // A null or unrecognised mode matches no branch and saves nothing. "pair" acts only when
        // the variables carry form_identity_.
        if ("pair".equals(dataMode)) {// 存储关联关系
            Map<String, Object> vars = cmd.getVariables(); // 扩展数据
            if (vars.containsKey("form_identity_")) {
                handExt(cmd);
            }
        } else if ("table".equals(dataMode) || "instance".equals(dataMode)) {// 表模式、流程实例级表单
            handBo(cmd);
        } else if ("pk".equals(dataMode)) {// 主键关联
            handIframeFormBo(cmd);
        }
    }

    /**
     * 使用业务数据直接创建关联信息
     *
     * @param cmd
     */
    private void handExt(IbpsTaskFinishCmd cmd) {
        // A main link is created for the command's own business key, and its busData is then built
        // as in pk mode.
        Map<String, Object> vars = cmd.getVariables(); // 扩展数据

        ActionCmd actionCmd = cmd;
        String businessKey = actionCmd.getBusinessKey();
        // Nothing happens without a business key, and nothing happens when a link for that key and
        // form identity already exists, so a repeated submit neither duplicates the link nor
        // rebuilds the data.
        if (StringUtil.isBlank(businessKey)) {
            return;
        }

        String formIdentify = (String) vars.get("form_identity_");
        // 检查业务信息是否已经存在。
        BpmBusRelPo bpmBusRelPo = this.bpmBusRelRepository.getByBusKey(businessKey, formIdentify);
        if (bpmBusRelPo != null) {
            return;
        }

        // The link is written first, so it exists even if parsing the business data in the next
        // call throws.
        addBusRel(cmd);
        handIframeFormBo(cmd);
    }

    /**
     * 处理子表单的业务数据保存
     *
     * @param cmd
     */
    private void handIframeFormBo(IbpsTaskFinishCmd cmd) {
        // Nothing is saved here; the built model is only handed to later steps through transit
        // variables.
        String boJson = cmd.getBusData();
        if (BeanUtils.isEmpty(boJson)) {
            return;
        }
        String businessKey = cmd.getBusinessKey();

        IBpmTask bpmTask = bpmTaskRepository.get(cmd.getTaskId());
        // The base model is built from the top-level instance, so a subprocess task works on its
        // root instance's model.
        IBpmProcInst bpmProcInst = bpmProcInstRepository.get(bpmTask.getProcInstId());
        String defId = bpmTask.getProcDefId();
        IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
        BpmProcExtendDefine bpmProcessDefExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
        ProcBoDefine boDef = bpmProcessDefExt.getBoDefine();
        // 业务数据定义。
        Map<String, DataObjectModel> map = new HashMap<String, DataObjectModel>();
        // 通过业务数据获取表 是否是本次提交需要创建的table
        IBpmProcInst topInstance = bpmProcInstRepository.getTopBpmProcInst(bpmProcInst);
        // 构建业务模型
        DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(topInstance);
        String key = boDef.getKey();
        DataObjectModel nDataObject = null;
        // boJson is parsed against the BO key and version of the process definition. On failure,
        // its state and cause are thrown as NotRequiredI18nException.
        APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(key, boDef.getVersion(), boJson));
        if (dataObjectResult.isSuccess()) {
            nDataObject = dataObjectResult.getData();
            // Only the id, BO definition and data come from the parsed object; the other fields
            // keep what the instance-built model held.
            dataObject.setId(businessKey);
            dataObject.setBoDef(nDataObject.getBoDef());
            dataObject.setData(nDataObject.getData());

            // 将业务模型赋值给存储结构。
            if (BeanUtils.isNotEmpty(dataObject)) {
                dataObject.setCurUserId(cmd.getCurUser());
                dataObject.setTenantId(cmd.getTenantId());
                dataObject.setOptIp(cmd.getOptIp());
                dataObject.setPageVersion(cmd.getVersion());
                dataObject.setFormOptions(cmd.getFormOptions());

                // The map has a single entry, keyed by the BO definition code.
                map.put(dataObject.getBoDef().getCode(), dataObject);
            }

            // Unlike handBo, which also adds a process variable, this stores "bo_inst_" only as a
            // transit variable.
            cmd.addTransitVars("bo_inst_", map);
        } else {
            throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
        }
    }

    /**
     * 处理业务数据保存。
     *
     * @param cmd
     */
    private void handBo(IbpsTaskFinishCmd cmd) {
        // 获取任务实例。
        IBpmTask bpmTask = bpmTaskRepository.get(cmd.getTaskId());
        // The skip flag is per node, e.g. node "Task1" reads variable "is_skip_task_Task1".
        // String.valueOf turns a missing value into "null", which counts as not skipped.
        String nodeSkipKey = StringUtil.build("is_skip_task_", bpmTask.getNodeId());
        String isSkipTask = String.valueOf(cmd.getVariable(nodeSkipKey));

        // When a skip flag is set, the flag is removed and the command is put in the context, and
        // the method returns without saving anything.
        if ("true".equals(isSkipTask)) {
            // 将数据清空，防止拿到原来的值。
            cmd.removeVariable(nodeSkipKey);
            // 处理通过跳开始接口进行保存业务数据的情况。
            BpmnContextUtil.setActionCmd(cmd);
            return;
        }

        // An empty busData saves nothing and sets no "bo_inst_" variables.
        String boJson = cmd.getBusData();
        if (BeanUtils.isEmpty(boJson)) {
            return;
        }

        // 获取定义。
        String defId = bpmTask.getProcDefId();
        IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
        BpmProcExtendDefine bpmProcessDefExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
        ProcBoDefine boDef = bpmProcessDefExt.getBoDefine();
        // 获取保存类型。
        String saveType = boDef.getSaveType();
        String key = boDef.getKey();

        String procInstId = bpmTask.getProcInstId();
        IBpmProcInst bpmProcInst = bpmProcInstRepository.get(procInstId);

        IBpmProcInst topInstance = bpmProcInstRepository.getTopBpmProcInst(bpmProcInst);

        // 构建业务模型
        DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(topInstance);

        // 存储当次保存的业务主表与从表数据
        Map<String, DataObjectModel> map = new HashMap<String, DataObjectModel>();
        // In "instance" save type, the key comes from the first existing link of this task's
        // instance, or is empty if there is none. The parsed JSON replaces the model data. Any
        // other save type merges the new JSON into the existing data through mergeDataObject.
        if (saveType.equals("instance")) { // 实例模式。
            List<BpmBusRelPo> busLinks = this.bpmBusRelRepository.getByInst(procInstId);
            String busKey = "";
            if (BeanUtils.isNotEmpty(busLinks)) {
                busKey = busLinks.get(0).getBusinesskey();
            }
            DataObjectModel nDataObject = null;

            APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(key, boDef.getVersion(), boJson));
            if (dataObjectResult.isSuccess()) {
                nDataObject = dataObjectResult.getData();
                dataObject.setId(busKey);
                dataObject.setBoDef(nDataObject.getBoDef());
                // Writing the key into the primary-key attribute as well as the id makes the later
                // save target the row already linked to the instance.
                dataObject.set(dataObject.getBoDef().getPkAttr().getCode(), busKey);
                dataObject.setData(nDataObject.getData());
            } else {
                throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
            }
        } else {
            //如果是跳开始的情况下
            if ("true".equals(isSkipTask)) {
                dataObject.setData(boJson);
                dataObject.setId(dataObject.get(dataObject.getBoDef().getPkAttr().getCode()).toString());
            } else {
                // 将分析的JSON数据设置为需要更新的数据。
                dataObject.setNewData(boJson);
                // 对数据进行合并处理。
                boInstanceService.mergeDataObject(dataObject);
            }

        }

        // 将业务模型赋值给存储结构。
        if (BeanUtils.isNotEmpty(dataObject)) {
            // 获取上一步操作设置的状态
            dataObject.setSkipFormValidation(cmd.isSkipFormValidation());
            // User, tenant, IP, page version and form options come from the request, so the save
            // runs with the caller's context.
            dataObject.setCurUserId(cmd.getCurUser());
            dataObject.setTenantId(cmd.getTenantId());
            dataObject.setOptIp(cmd.getOptIp());
            dataObject.setPageVersion(cmd.getVersion());
            dataObject.setFormOptions(cmd.getFormOptions());

            // 处理数据保存信息。
            dataObjectHandler.handSaveData(bpmProcInst, dataObject);
            // 设置业务ID。
            if (StringUtil.isNotBlank(cmd.getBusinessKey())) {
                // A business key supplied in the command overrides the id and primary key chosen
                // above.
                dataObject.setId(cmd.getBusinessKey());
                dataObject.set(dataObject.getBoDef().getPkAttr().getCode(), cmd.getBusinessKey());
            }
            map.put(dataObject.getBoDef().getCode(), dataObject);
            // The save type goes on the model so the save call can tell instance mode from table
            // mode.
            dataObject.setSaveMode(saveType);
            BoResultVo boResult = null;
            if (!"true".equals(isSkipTask)) {
                // A missing isSaveBusinessData_ means save. A value that is present must be a
                // Boolean, or the cast below throws.
                Object isSaveBusinessDataObject = cmd.getVariable("isSaveBusinessData_");
                isSaveBusinessDataObject = Optional.ofNullable(isSaveBusinessDataObject).orElse(new Boolean(true));
                if ((Boolean) isSaveBusinessDataObject) {
                    // The id returned by the save is written back to both the id and the primary
                    // key, so "bo_inst_" carries the stored key.
                    dataObject.setOperationMode("update");
                    APIResult<BoResultVo> dataObjectResult = boInstanceService.save(dataObject);
                    if (dataObjectResult.isSuccess()) {
                        boResult = dataObjectResult.getData();
                        dataObject.setId(boResult.getResultId());
                        dataObject.set(dataObject.getBoDef().getPkAttr().getCode(), boResult.getResultId());
                    } else {
                        throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
                    }
                } else {
                    // With saving turned off, the result has the command's key and no action, so
                    // saveBoBusRel creates no main link for it.
                    boResult = new BoResultVo();
                    boResult.setResultId(cmd.getBusinessKey());
                }

                // 保存业务关联数据。
                saveBoBusRel(topInstance, boResult, cmd.getCurUser());
            }
        }

        // 数据表单实例数据放置。
        cmd.addTransitVars("bo_inst_", map);
        // The map is stored both as a transit variable and as a process variable under the same
        // name.
        cmd.addVariable("bo_inst_", map);
    }

    /**
     * 保存业务关联信息。
     *
     * @param instance
     * @param boResult
     * @param cUser
     */
    private void saveBoBusRel(IBpmProcInst instance, BoResultVo boResult, String cUser) {
        // A main link is created only when the save inserted a new main row ("add"), which keeps
        // one main link per record. The link belongs to the instance passed in, which handBo gives
        // as the top-level instance.
        if ("add".equals(boResult.getAction())) { // 主表。
            BpmBusRelPo busLink = BpmUtil.buildBusLink(instance, cUser);
            busLink.setBusinesskey(boResult.getResultId());
            busLink.setFormIdentify(boResult.getTableName());
            busLink.setIsMain(1);

            bpmBusRelDomain.create(busLink);
        }

        // 判断从数据。
        List<SubDataVo> subDatas = boResult.getSubDataList();
        // For each sub-table row, "del" removes its link by key and table, and "add" creates a
        // non-main link. Any other action, such as an update, leaves the links unchanged.
        for (SubDataVo subData : subDatas) {
            if ("del".equals(subData.getAction())) {
                BpmBusRelPo po = new BpmBusRelPo();
                po.setBusinesskey(subData.getPk());
                po.setFormIdentify(subData.getTableName());
                bpmBusRelDomain.delByBusKey(po, false);
            } else if ("add".equals(subData.getAction())) {
                BpmBusRelPo subBusLink = BpmUtil.buildBusLink(instance, cUser);
                subBusLink.setBusinesskey(subData.getPk());
                subBusLink.setFormIdentify(subData.getTableName());
                subBusLink.setIsMain(0);

                bpmBusRelDomain.create(subBusLink);
            }
        }
    }

    private void addBusRel(IbpsTaskFinishCmd cmd) {
        // The instance comes from the command's instId, not from the task, and the link is always
        // marked main.
        String instId = cmd.getInstId();
        Map<String, Object> vars = cmd.getVariables(); // 扩展数据
        String formIdentify = (String) vars.get("form_identity_");

        String businessKey = cmd.getBusinessKey();

        IBpmProcInst instance = bpmProcInstRepository.get(instId);
        BpmBusRelPo busLink = BpmUtil.buildBusLink(instance, cmd.getCurUser());
        busLink.setIsMain(1);
        busLink.setFormIdentify(formIdentify);
        busLink.setBusinesskey(businessKey);

        bpmBusRelDomain.create(busLink);
    }

    /**
     * 获取节点配置信息。
     *
     * @param model
     * @param isBefore
     * @return
     */
    private Pair<IBpmNodeDefine, NodeAttributes> getNodeProperties(DoNextModel model, boolean isBefore) {
        // Reads the task and instance from the "bpmTask_" and "processInstance" transit variables,
        // so the caller must set both before either hook runs.
        ActionCmd cmd = model.getTaskFinishCmd();
        IBpmTask bpmTask = (IBpmTask) cmd.getTransitVars("bpmTask_");
        IBpmProcInst instance = (IBpmProcInst) cmd.getTransitVars("processInstance");
        String nodeId = bpmTask.getNodeId();

        // 获取执行的事件。
        String defId = instance.getProcDefId();
        IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(defId, nodeId);
        // An unknown node yields (null, null), and executeHandler then stops without running
        // anything.
        if (BeanUtils.isEmpty(bpmNodeDef)) {
            return Pair.of(null, null);
        }

        // 获取节点的属性。
        NodeAttributes nodeProperties = null;
        // In a subprocess, properties registered for the parent's definition key are tried first.
        // Local node properties are used when the instance has no parent or nothing is registered
        // for it.
        if (!StringValidator.isZeroEmpty(instance.getParentInstId())) {
            IBpmProcInst parentInst = bpmProcInstRepository.get(instance.getParentInstId());
            if (BeanUtils.isNotEmpty(parentInst)) {
                String defKey = parentInst.getProcDefKey();
                nodeProperties = bpmNodeDef.getPropByParentProcDefineKey(defKey);
            }
        }

        if (nodeProperties == null) {
            nodeProperties = bpmNodeDef.getLocalProperties();
        }

        String handler = null;
        if (isBefore && nodeProperties != null) {
            handler = nodeProperties.getPrevHandler();
        } else if (!isBefore && nodeProperties != null) {
            handler = nodeProperties.getPostHandler();
        }

        // A node-level handler for this phase wins, and the node properties are returned
        // unchanged.
        if (StringUtil.isNotEmpty(handler)) {
            return Pair.of(bpmNodeDef, nodeProperties);
        }

        // 获取流程的扩展属性。
        IBpmProcDefine<IBpmProcExtendDefine> bpmProcDefine = bpmDefineReader.getBpmProcDefine(defId);
        BpmDefineAttributes attr = bpmProcDefine.getBpmProcExtendDefine().getExtendAttributes();
        // Fallback to process-level hooks for the same phase; if none is set, the node properties
        // return as they are, possibly null.
        handler = isBefore ? attr.getPrevHandler() : attr.getPostHandler();
        if (StringUtil.isEmpty(handler)) {
            return Pair.of(bpmNodeDef, nodeProperties);
        }

        // The node properties are replaced by a new object holding only the two process handlers.
        // For example, with no node prevHandler and a process prevHandler "h", a before call
        // returns properties whose prevHandler is "h".
        nodeProperties = new NodeAttributes();
        // 设置流程级别的事件勾子。
        nodeProperties.setPostHandler(attr.getPostHandler());
        nodeProperties.setPrevHandler(attr.getPrevHandler());
        return Pair.of(bpmNodeDef, nodeProperties);
    }

    /**
     * 执行属性中配置的事件。
     *
     * @param model
     * @param isBefore
     */
    private void executeHandler(DoNextModel model, boolean isBefore) {
        TaskFinishCmd cmd = model.getTaskFinishCmd();
        ActionCmd actionCmd = cmd;
        Pair<IBpmNodeDefine, NodeAttributes> pair = getNodeProperties(model, isBefore);
        NodeAttributes properties = pair.getSecond();
        // Null properties mean nothing is configured, so even the configured action lookup below
        // is skipped.
        if (properties == null) {
            return;
        }

        /**
         * 优先执行流程或节点定义的自定义处理器
         */
        String settingType = isBefore ? "prevHandler" : "postHandler";
        IBpmProcInst instance = (IBpmProcInst) cmd.getTransitVars("processInstance");
        String procDefId = instance.getProcDefId();

        IBpmTask bpmTask = (IBpmTask) cmd.getTransitVars("bpmTask_");
        String nodeId = bpmTask.getNodeId();

        IBpmNodeDefine bpmNodeDef = pair.getFirst();
        // The action is looked up by "prevHandler" or "postHandler" and the command's action name.
        // A true result means an action ran, and the handler string is then not invoked.
        boolean executed = bpmActionService.execute(actionCmd, procDefId, nodeId, settingType, cmd.getActionName(), bpmNodeDef, model.getDelegate());
        if (executed) {
            return;
        }
        /**
         * 执行定义中的处理器
         */
        String handler = isBefore ? properties.getPrevHandler() : properties.getPostHandler();
        if (StringUtil.isBlank(handler)) {
            return;
        }
        try {
            // Any failure is rethrown as HandlerException with the original message and the
            // original's cause, not the exception itself.
            HandlerUtil.invokeHandler(actionCmd, handler);
        } catch (Exception ex) {
            throw new HandlerException(ex.getMessage(), ex.getCause());
        }
    }
}
