/*
 * Assembles the "global" section of a process definition as a single map. It combines the
 * definition key, BO, process and instance forms, variables, signature-enriched attributes and
 * auto-start settings from JacksonBpmDefineCommonBuilder with two local conversions: form opinions
 * and process notifications. Repository-backed parts are looked up by the process definition id,
 * while the map's "id" is the definition key.
 */
package com.lc.ibps.bpmn.helper.data;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre> 
 * 描述：流程解析器-全局节点
 * </pre>
 */
public class JacksonBpmDefineGlobalBuilder {

    public static Map<String, Object> buildGlobal(IBpmProcDefine<IBpmProcExtendDefine> procDef) {
        Map<String, Object> global = new HashMap<String, Object>();
        // The cast requires the extension to be a BpmProcExtendDefine; the common builders take
        // that concrete type.
        BpmProcExtendDefine ext = (BpmProcExtendDefine) procDef.getBpmProcExtendDefine();
        global.put("id", procDef.getProcDefineKey());
        // global:业务对象
        Map<String, Object> boMap = JacksonBpmDefineCommonBuilder.buildBo(ext);
        global.put("bo", boMap);
        // global:流程表单
        Map<String, Object> extFormMap = JacksonBpmDefineCommonBuilder.buildFlowExtForm(procDef.getProcDefineId(), ext.getGlobalForm());
        global.put("form", extFormMap);

        // global:实例表单
        Map<String, Object> formMap = JacksonBpmDefineCommonBuilder.buildFlowForm(procDef.getProcDefineId(), null, "inst", ext.getInstForm());

        // The instance form uses rightsType "inst" with a null nodeId, so its rights and filters
        // are stored separately from the "flow" form's.
        global.put("instForm", formMap);
        // global:formOpinions:流程步骤编辑意见
        Map<String, Object> opinions = buildFormOpinions(ext.getFormOpinionList());
        global.put("formOpinions", opinions);
        // global:变量
        List<Map<String, Object>> vars = JacksonBpmDefineCommonBuilder.buildVariables(ext.getVarList());
        global.put("variables", vars);
        // global:流程属性
        BpmDefineAttributes attrs = ext.getExtendAttributes();
        // setSignature mutates attrs in place, and the map then stores that same object, so the
        // signature flags appear in the output.
        JacksonBpmDefineCommonBuilder.setSignature(procDef.getProcDefineId(), attrs);
        global.put("attributes", attrs);
        // global:流程通知配置
        List<Map> procNotify = buildProcNotify(ext);
        global.put("procNotify", procNotify);
        // global:自动发起配置
        Map<String, Object> autoStart = JacksonBpmDefineCommonBuilder.buildAutoStart(procDef.getProcDefineId());
        global.put("autoStart", autoStart);

        return global;
    }

    // 流程步骤编辑意见，兼容旧版本数据
    // 格式为：{编辑意见名称：{nodeId:[],bpmOpinionHide:true}}
    private static Map<String, Object> buildFormOpinions(List<ProcFormOpinion> list) {
        // Opinions are keyed by name, so a later entry with a duplicate name replaces an earlier
        // one.
        Map<String, Object> opinions = new HashMap<String, Object>();

        if (BeanUtils.isEmpty(list)) {
            return opinions;
        }

        for (ProcFormOpinion procFormOpinion : list) {
            Map<String, Object> procFormOpinionObject = new HashMap<String, Object>();

            // The node ids are stored as a JSON array string. An empty or unparseable result
            // becomes an empty list, so "nodeId" is always a list.
            List<String> nodeIds = JacksonUtil.getDTOList(procFormOpinion.getNodeId(), String.class);

            if (BeanUtils.isEmpty(nodeIds)) {
                nodeIds = new ArrayList<String>();
            }

            procFormOpinionObject.put("nodeId", nodeIds);
            // 旧数据未设置时默认为true
            procFormOpinionObject.put("bpmOpinionHide", procFormOpinion.getBpmOpinionHide() == null ? true : procFormOpinion.getBpmOpinionHide().booleanValue());
            opinions.put(procFormOpinion.getName(), procFormOpinionObject);
        }
        return opinions;
    }

    /**
     * Returns an empty list at each missing stage: no notify plugin context, blank JSON, or JSON
     * that parses to nothing. Otherwise it returns the parsed maps.
     */
    private static List<Map> buildProcNotify(BpmProcExtendDefine ext) {
        ProcNotifyPluginContext procNotifyPluginContext = (ProcNotifyPluginContext) ext.getBpmPluginContext(ProcNotifyPluginContext.class);
        if (BeanUtils.isEmpty(procNotifyPluginContext)) {
            return new ArrayList<Map>();
        }
        String json = procNotifyPluginContext.getJson();
        if (StringUtil.isBlank(json)) {
            return new ArrayList<Map>();
        }

        List<Map> list = JacksonUtil.getDTOList(json, Map.class);
        if (BeanUtils.isEmpty(list)) {
            return new ArrayList<Map>();
        }
        return list;
    }
}
