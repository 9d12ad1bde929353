/*
 * A plain bean for one calculation item. DefaultUserCalcPlugin reads pluginType, source, ids,
 * names, vars, nodeId, extract and data to decide whom to compute. The identity service reads
 * logicCal to decide how the item's result is combined with the items before it. Defaults are an
 * or combination, empty id and name lists, and an empty data map.
 */
package com.lc.ibps.bpmn.activiti.identity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 人员计算插件定义：人员规则中的一项（设计器数据 calcs 中的一个对象）。
 * <pre>
 * pluginType  人员类型：cusers/user（人员）、starter（发起人）、prevHandler（上一步执行人）、role、org、position、group、
 *             orgManager（组织负责人）、var（变量）、sameNode（与某节点相同执行人）、approver（已审批人）
 * source      来源：spec（指定）、start（发起人/发起人所在）、prev（上一步执行人/其所在）、var（变量）
 * ids/names   指定的人员或组（逗号分隔或数组）
 * vars        变量名（逗号分隔）
 * nodeId      节点（sameNode）
 * logicCal    与前面结果的运算：or（并）、and（交）、exclude（排除）
 * extract     是否把组展开为人员：no 不展开，其它值展开
 * </pre>
 */
public class UserCalcPluginDefine implements IBpmPluginDefine, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * calcRule compares these constants case-sensitively against logicCal; any other value, or
	 * null, behaves like or.
	 */
	public static final String LOGIC_OR = "or";
	public static final String LOGIC_AND = "and";
	public static final String LOGIC_EXCLUDE = "exclude";

	private String pluginType;
	private String source;
	/**
	 * The lists start empty so an unset item yields no identities; a setter can still replace them
	 * with null.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private String vars;
	private String nodeId;
	/**
	 * or is the default, so an item without logicCal adds its users to the result.
	 */
	private String logicCal = LOGIC_OR;
	private String extract;
	/**
	 * Holds the raw designer data; the script type reads its Groovy source from the "script" key.
	 */
	private Map<String, Object> data = new LinkedHashMap<String, Object>();

	public String getPluginType() {
		return pluginType;
	}

	public void setPluginType(String pluginType) {
		this.pluginType = pluginType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public String getVars() {
		return vars;
	}

	public void setVars(String vars) {
		this.vars = vars;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getLogicCal() {
		return logicCal;
	}

	public void setLogicCal(String logicCal) {
		this.logicCal = logicCal;
	}

	public String getExtract() {
		return extract;
	}

	public void setExtract(String extract) {
		this.extract = extract;
	}

	/**
	 * 是否把组展开为人员
	 */
	public boolean isExtract() {
		// Null, blank, "no" and "false" (any case) disable extraction, and everything else enables
		// it. The comparison uses the untrimmed value, so " no " enables extraction.
		return extract != null && extract.trim().length() > 0 && !"no".equalsIgnoreCase(extract) && !"false".equalsIgnoreCase(extract);
	}

	/**
	 * 设计器的原始数据
	 */
	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

}
