/*
 * Builds and fills in circulate (pass-along notice) records for process tasks. buildCirculatePo
 * renders a notice title and body from instance data and attaches the receivers. Those receivers
 * come from buildCirculateRecerPo, fed with the ids that conversionNotifyEmployeeIds merges from
 * organizations and users. checkCirculateButton refuses a task whose node has no circulate button,
 * and the build methods add read state and display names to records already stored for a given
 * user.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerTbl;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmCirculateRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeeTbl;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BpmCirculateUtil {

    /**
     * These beans are looked up once, when the class is first initialized, so the application
     * context must be ready before any method here is called.
     */
    private static IBpmDefineReader bpmDefineReader = (IBpmDefineReader) AppUtil.getBean(IBpmDefineReader.class);

    private static BpmDefineService bpmDefineService = (BpmDefineService) AppUtil.getBean(BpmDefineService.class);
    
    private static BpmTaskRepository bpmTaskRepository = (BpmTaskRepository) AppUtil.getBean(BpmTaskRepository.class);
    
    private static BpmCirculateRepository bpmCirculateRepository = (BpmCirculateRepository) AppUtil.getBean(BpmCirculateRepository.class);

    public static BpmCirculatePo buildCirculatePo(IBpmProcInst instance, String nodeId, Map<String, Object> vars, TaskFinishCmd cmd, TemplateType templateType, List<BpmCirculateRecerPo> circulateRecerPos){
        String notifyTitle = null;
        String notifyContent = null;
        String notifyHtmlContent = null;
        String instStarterId = instance.getCreateBy();
        PartyEmployeePo instStarter = PartyUtil.getEmployee(instStarterId);
        String baseUrl = AppUtil.getProperty(TemplateVar.BASE_URL.getKey());
        // The template variables are written into the caller's map, so the caller sees these
        // entries afterwards.
        vars.put(TemplateVar.BASE_URL.getKey(), baseUrl);
        vars.put(TemplateVar.INST_SUBJECT.getKey(), instance.getSubject());
        // The node id, not a display name, is passed as the node name variable.
        vars.put(TemplateVar.NODE_NAME.getKey(), nodeId);
        vars.put(TemplateVar.CAUSE.getKey(), cmd.getApprovalOpinion());
        vars.put(TemplateVar.INST_STARTER_ID.getKey(), instStarterId);
        vars.put(TemplateVar.INST_ID.getKey(), instance.getId());
        vars.put(TemplateVar.INST_ID.getKey(), instance.getId());
        vars.put(TemplateVar.INST_STARTER_NAME.getKey(), instStarter.getName());
        vars.put(TemplateVar.ACCESS_TOKEN.getKey(), ContextUtil.getCurrentAccessToken());
        vars.put(TemplateVar.SYSTEM_ID.getKey(), ContextUtil.getCurrentSystemId());
        vars.put(TemplateVar.TENANT_ID.getKey(), TenantContext.getCurrentTenantId());
        // 生成标题、内容、Html格式内容
        try {
            notifyTitle = NotifyUtil.getTitle(templateType.getKey(), vars);
            notifyContent = NotifyUtil.getText(templateType.getKey(), vars);
            notifyHtmlContent = NotifyUtil.getHtml(templateType.getKey(), vars);
        } catch (TemplateException | IOException ignore) {}
        // 构建通知记录实体
        BpmCirculatePo circulatePo = new BpmCirculatePo(instance.getProcDefId(), instance.getBpmnInstId(), instance.getProcDefId(), instance.getId(), nodeId, ContextUtil.getCurrentUserId(), notifyTitle, TemplateType.BPM_TASK_CIRCULATE.getKey(), notifyContent, notifyHtmlContent);
        if (BeanUtils.isNotEmpty(circulateRecerPos)) {
            circulatePo.setBpmCirculateRecerPoList(circulateRecerPos);
        }
        return circulatePo;

    }


    public static List<BpmCirculateRecerPo> buildCirculateRecerPo(List<String> notifyEmployeeIds){
        // 根据人员ID集合构建通知接收人信息
        if (BeanUtils.isEmpty(notifyEmployeeIds)) {
            // The empty result is Collections.emptyList and cannot be added to.
            return Collections.emptyList();
        }
        List<BpmCirculateRecerPo> list = new ArrayList<>();
        for (String userId : notifyEmployeeIds) {
            list.add(Builder.of(BpmCirculateRecerPo::new)
                    .with(BpmCirculateRecerTbl::setReceiverId, userId)
                    .with(BpmCirculateRecerTbl::setIsRead, "N")
                    .with(BpmCirculateRecerTbl::setTenantId, TenantContext.getCurrentTenantId())
                    .build());
        }
        return list;
    }

    public static List<String> conversionNotifyEmployeeIds(List<String> orgIds, List<String> userIds){
        if (BeanUtils.isEmpty(orgIds) && BeanUtils.isEmpty(userIds)) {
            // Unlike the empty case of buildCirculateRecerPo, this returns null when neither list
            // has entries.
            return null;
        }

        // 获取所有有效的人员ID
        Set<String> collect = new HashSet<>();
        if (BeanUtils.isNotEmpty(orgIds)) {
            List<PartyEmployeePo> activeEmployees = PartyUtil.findActiveEmployeeByOrgIds(orgIds);
            // A set merges users found both ways into one entry; the order of the returned list is
            // not defined.
            collect = activeEmployees.stream().map(PartyEmployeeTbl::getId).collect(Collectors.toSet());
        }
        if (BeanUtils.isNotEmpty(userIds)) {
            collect.addAll(userIds);
        }

        return new ArrayList<>(collect);

    }
    
    public static void checkCirculateButton(String taskId) {
    	if (StringUtil.isBlank(taskId)) {
            return;
        }
    	
    	// 获取流程任务实例
        bpmTaskRepository.setForUpdate();
    	BpmTaskPo bpmTask = bpmTaskRepository.get(taskId);
        bpmTaskRepository.removeForUpdate();
    	// 获取任务节点定义
        IBpmNodeDefine taskNodeDef = bpmDefineReader.getNode(bpmTask.getProcDefId(), bpmTask.getNodeId());
        // 验证节点是否存在传阅按钮
        List<Button> buttons = taskNodeDef.getButtonList();
        // The button is matched by its alias "circulate"; getAlias is called on each button, so
        // every button needs an alias.
        boolean circulate = buttons.stream().filter(button -> button.getAlias().equals("circulate")).findAny().isPresent();
        if (!circulate) {
            // The message is filled with the node's name and the circulate action's value.
            throw new BaseException(StateEnum.ERROR_BPMN_NODE_NOT_DESIGNATE_BUTTON.getCode(),String.format(StateEnum.ERROR_BPMN_NODE_NOT_DESIGNATE_BUTTON.getText(),taskNodeDef.getName(), ActionType.CIRCULATE.getValue()),taskNodeDef.getName(), ActionType.CIRCULATE.getValue());
        }
    }
    
    /**
     * 构建实体
     *
     * @param list
     *            实体对象
     * @param uid
     *            用户Id
     */
    public static void build(List<BpmCirculatePo> list, String uid) {
        // A null or empty list returns without any lookups.
        if (com.lc.ibps.base.core.util.BeanUtils.isEmpty(list)) {
            return;
        }
        for (BpmCirculatePo circulatePo : list) {
            build(circulatePo, uid);
        }
    }

    /**
     * 构建实体
     *
     * @param circulatePo
     *            实体对象
     * @param uid
     *            用户Id
     */
    public static void build(BpmCirculatePo circulatePo, String uid) {
        if (BeanUtils.isEmpty(circulatePo)) {
            return;
        }
        // 设置是否已读
        String isRead = bpmCirculateRepository.isRead(circulatePo.getId(), uid);
        circulatePo.setIsRead(isRead);
        // 设置名称
        circulatePo.setNotifierName(PartyUtil.get(PartyType.EMPLOYEE.getValue(), circulatePo.getNotifier()));
        // The node name is set only when the record has a node id and the definition still has
        // that node.
        if (BeanUtils.isNotEmpty(circulatePo.getNodeId())) {
            IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(circulatePo.getProcDefId(),circulatePo.getNodeId());
            if (com.lc.ibps.base.core.util.BeanUtils.isNotEmpty(nodeDefine)) {
                circulatePo.setNodeName(nodeDefine.getName());
            }
        }
        // The definition name is left unset when no definition is found for the record's
        // definition id.
        IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefId(circulatePo.getProcDefId());
        if (com.lc.ibps.base.core.util.BeanUtils.isNotEmpty(bpmDefine)) {
            circulatePo.setProcDefName(bpmDefine.getName());
        }
    }
}
