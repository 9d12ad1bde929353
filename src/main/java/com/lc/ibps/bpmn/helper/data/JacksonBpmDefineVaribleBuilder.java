/*
 * Appends nodes of a flat tree to a list owned by the caller. Each node has an "id" and a
 * "parentId"; roots use parentId 0, and children point at their root's id. The three entry points
 * add a BO node, a "流程变量" group with one child per process variable, and a "流程常量" group with fixed
 * built-in constants. Each node gets a fresh UniqueIdUtil id, so ids differ on every build, and
 * nodes are appended in call order.
 */
package com.lc.ibps.bpmn.helper.data;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre> 
 * 描述：JSON 格式解析器-变量区域
 * </pre>
 */
public class JacksonBpmDefineVaribleBuilder {


    public static void buildBoVars(List<Map<String, Object>> datas, BpmProcExtendDefine ext) {

        Map<String, Object> boMap = JacksonBpmDefineCommonBuilder.buildBo(ext);
        if (BeanUtils.isEmpty(boMap)) {
            return;
        }

        Map<String, Object> boDataMap = new HashMap<String, Object>();
        boDataMap.put("id", UniqueIdUtil.getId());
        boDataMap.put("parentId", 0);

        // When no BO is defined, buildBo omits name and code, so a node is still added, with ""
        // for both.
        boDataMap.put("name", boMap.containsKey("name") ? boMap.get("name") : "");
        // attrType is always "table", regardless of the BO's save mode.
        boDataMap.put("attrType", "table");
        boDataMap.put("key", boMap.containsKey("code") ? boMap.get("code") : "");
        datas.add(boDataMap);
    }

    public static void buildVars(List<Map<String, Object>> datas, BpmProcExtendDefine ext) {

        // The group node is added even when there are no custom variables. It is a root, so its
        // children need its id.
        String flowId = UniqueIdUtil.getId();
        Map<String, Object> var = new HashMap<String, Object>();
        var.put("id", flowId);
        var.put("parentId", 0);
        var.put("name", "流程变量");
        datas.add(var);

        List<Map<String, Object>> vars = JacksonBpmDefineCommonBuilder.buildVariables(ext.getVarList());

        // 没有自定义变量
        if (BeanUtils.isEmpty(vars)) {
            return;
        }

        Map<String, Object> varMap = null;
        int size = vars.size();
        // Each variable becomes a child of the group with attrType "var", keeping only its name
        // and key from buildVariables.
        for (int i = 0; i < size; i++) {
            varMap = vars.get(i);
            var = new HashMap<String, Object>();
            var.put("id", UniqueIdUtil.getId());
            var.put("parentId", flowId);
            var.put("name", varMap.get("name"));
            var.put("attrType", "var");
            var.put("key", varMap.get("key"));

            datas.add(var);
        }
    }

    /**
     * The root is added first, followed by the five constants under the same parent id, in a fixed
     * order.
     */
    public static void buildBpmConstVars(List<Map<String, Object>> datas) {
        String bpmConstantId = UniqueIdUtil.getId();
        datas.add(buildContanstRootVar(bpmConstantId));

        datas.add(buildContanstInstanceIdVar(bpmConstantId));// 流程实例ID

        datas.add(buildContanstFlowKeyVar(bpmConstantId));// 流程定义Key

        datas.add(buildContanstStarterVar(bpmConstantId));// 发起人

        datas.add(buildContanstTaskIdVar(bpmConstantId));// 任务ID

        datas.add(buildContanstTaskQualfiedExecutorIdsVar(bpmConstantId));// 候选人IDS
    }

    private static Map<String, Object> buildContanstRootVar(String bpmConstantId) {
        Map<String, Object> var = new HashMap<String, Object>();
        var.put("id", bpmConstantId);
        var.put("parentId", 0);
        var.put("name", "流程常量");
        return var;
    }

    // 流程实例ID
    private static Map<String, Object> buildContanstInstanceIdVar(String bpmConstantId) {
        Map<String, Object> var = new HashMap<String, Object>();
        var.put("id", UniqueIdUtil.getId());
        var.put("parentId", bpmConstantId);
        var.put("name", "流程实例ID");
        var.put("key", "instanceId_");
        var.put("attrType", "bpmConstants");
        var.put("type", "string");
        return var;
    }

    // 流程定义Key
    private static Map<String, Object> buildContanstFlowKeyVar(String bpmConstantId) {
        Map<String, Object> var = new HashMap<String, Object>();
        var.put("id", UniqueIdUtil.getId());
        var.put("parentId", bpmConstantId);
        var.put("name", "流程定义Key");
        var.put("key", "flowKey_");
        var.put("attrType", "bpmConstants");
        var.put("type", "string");
        return var;
    }

    // 发起人
    private static Map<String, Object> buildContanstStarterVar(String bpmConstantId) {
        Map<String, Object> var = new HashMap<String, Object>();
        var.put("id", UniqueIdUtil.getId());
        var.put("parentId", bpmConstantId);
        var.put("name", "发起人");
        var.put("key", "startUser");
        var.put("attrType", "bpmConstants");
        var.put("type", "string");
        return var;
    }

    // 任务ID
    private static Map<String, Object> buildContanstTaskIdVar(String bpmConstantId) {
        Map<String, Object> var = new HashMap<String, Object>();
        var.put("id", UniqueIdUtil.getId());
        var.put("parentId", bpmConstantId);
        var.put("name", "任务ID");
        var.put("key", "task_id_");
        var.put("attrType", "bpmConstants");
        var.put("type", "string");
        // Only the task ID and candidate IDs constants carry scope "create".
        var.put("scope", "create");
        return var;
    }

    // 候选人IDS
    private static Map<String, Object> buildContanstTaskQualfiedExecutorIdsVar(String bpmConstantId) {
        // Unlike the other constants, this entry sets no "type" key.
        Map<String, Object> var = new HashMap<String, Object>();
        var.put("id", UniqueIdUtil.getId());
        var.put("parentId", bpmConstantId);
        var.put("name", "候选人IDS");
        var.put("key", "task_qualfied_executor_ids_");
        var.put("attrType", "bpmConstants");
        var.put("scope", "create");
        return var;
    }
}
