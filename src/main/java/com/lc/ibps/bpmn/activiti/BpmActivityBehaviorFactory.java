package com.lc.ibps.bpmn.activiti;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.InclusiveGateway;
import org.activiti.bpmn.model.ParallelGateway;
import org.activiti.bpmn.model.ScriptTask;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.bpmn.behavior.AbstractBpmnActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.InclusiveGatewayActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.ParallelGatewayActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.ParallelMultiInstanceBehavior;
import org.activiti.engine.impl.bpmn.behavior.ScriptTaskActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.SequentialMultiInstanceBehavior;
import org.activiti.engine.impl.bpmn.parser.factory.DefaultActivityBehaviorFactory;
import org.activiti.engine.impl.entity.GatewayMetJoinEventModel;
import org.activiti.engine.impl.event.GatewayMetJoinEvent;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 网关行为：并行网关、包容网关汇聚时（多条入口的网关），先按引擎的规则判断汇聚是否满足，
 * 满足时在离开网关之前发布 {@link GatewayMetJoinEvent}，未满足时让执行记录指向网关；然后按引擎原来的行为执行。
 * <p>多实例（会签）：每个实例完成时完成条件（bpmSignComplete）恰好计算一次，最后一个实例也计算
 * （引擎在全部完成时不再计算条件，串行时会计算两次；会签结果 signResult_ 由条件计算时设置）。
 * 计算时的实例计数与引擎离开时的一致：已完成数加一，并行时活动数减一（算完恢复，由引擎再更新）。
 * <p>Groovy 脚本任务由平台的 GroovyScriptEngine 执行（类路径上没有 Groovy 的 JSR-223 引擎）。
 */
public class BpmActivityBehaviorFactory extends DefaultActivityBehaviorFactory {

	@Override
	public ParallelGatewayActivityBehavior createParallelGatewayActivityBehavior(ParallelGateway parallelGateway) {
		return new BpmParallelGatewayBehavior();
	}

	@Override
	public InclusiveGatewayActivityBehavior createInclusiveGatewayActivityBehavior(InclusiveGateway inclusiveGateway) {
		return new BpmInclusiveGatewayBehavior();
	}

	@Override
	public ScriptTaskActivityBehavior createScriptTaskActivityBehavior(ScriptTask scriptTask) {
		String language = scriptTask.getScriptFormat();
		if (language == null || "groovy".equalsIgnoreCase(language)) {
			return new BpmGroovyScriptTaskBehavior(scriptTask.getId(), scriptTask.getScript(), scriptTask.getResultVariable());
		}
		return super.createScriptTaskActivityBehavior(scriptTask);
	}

	public static class BpmGroovyScriptTaskBehavior extends ScriptTaskActivityBehavior {

		private static final long serialVersionUID = 1L;

		private final String groovyScript;
		private final String resultVariableName;

		public BpmGroovyScriptTaskBehavior(String scriptTaskId, String script, String resultVariable) {
			super(scriptTaskId, script, "groovy", resultVariable, false);
			this.groovyScript = script;
			this.resultVariableName = resultVariable;
		}

		@Override
		public void execute(ActivityExecution execution) throws Exception {
			Object result;
			try {
				result = AppUtil.getBean(GroovyScriptEngine.class).executeObject(groovyScript, BpmEngineListener.scriptVariables(execution));
			} catch (RuntimeException e) {
				throw new ActivitiException("problem evaluating script: " + e.getMessage(), e);
			}
			if (resultVariableName != null && !resultVariableName.trim().isEmpty()) {
				execution.setVariable(resultVariableName, result);
			}
			leave(execution);
		}
	}

	@Override
	public SequentialMultiInstanceBehavior createSequentialMultiInstanceBehavior(ActivityImpl activity, AbstractBpmnActivityBehavior innerActivityBehavior) {
		return new BpmSequentialMultiInstanceBehavior(activity, innerActivityBehavior);
	}

	@Override
	public ParallelMultiInstanceBehavior createParallelMultiInstanceBehavior(ActivityImpl activity, AbstractBpmnActivityBehavior innerActivityBehavior) {
		return new BpmParallelMultiInstanceBehavior(activity, innerActivityBehavior);
	}

	/** 本线程中正在离开的多实例执行的完成条件结果：执行ID → 结果 */
	private static final ThreadLocal<Map<String, Boolean>> COMPLETION = new ThreadLocal<Map<String, Boolean>>();

	private static Map<String, Boolean> completion() {
		Map<String, Boolean> map = COMPLETION.get();
		if (map == null) {
			map = new HashMap<String, Boolean>();
			COMPLETION.set(map);
		}
		return map;
	}

	private static void clearCompletion(String executionId) {
		Map<String, Boolean> map = COMPLETION.get();
		if (map != null) {
			map.remove(executionId);
			if (map.isEmpty()) {
				COMPLETION.remove();
			}
		}
	}

	/** 给多实例计数变量（在持有它的执行上）加上 delta */
	private static void addLoopVariable(ActivityExecution execution, String name, int delta) {
		while (execution != null && execution.getVariableLocal(name) == null) {
			execution = execution.getParent();
		}
		if (execution != null) {
			execution.setVariableLocal(name, (Integer) execution.getVariableLocal(name) + delta);
		}
	}

	public static class BpmSequentialMultiInstanceBehavior extends SequentialMultiInstanceBehavior {

		private static final long serialVersionUID = 1L;

		public BpmSequentialMultiInstanceBehavior(ActivityImpl activity, AbstractBpmnActivityBehavior innerActivityBehavior) {
			super(activity, innerActivityBehavior);
		}

		@Override
		public void leave(ActivityExecution execution) {
			if (completionConditionExpression == null) {
				super.leave(execution);
				return;
			}
			String id = execution.getId();
			addLoopVariable(execution, NUMBER_OF_COMPLETED_INSTANCES, 1);
			try {
				completion().put(id, super.completionConditionSatisfied(execution));
			} finally {
				addLoopVariable(execution, NUMBER_OF_COMPLETED_INSTANCES, -1);
			}
			try {
				super.leave(execution);
			} finally {
				clearCompletion(id);
			}
		}

		@Override
		protected boolean completionConditionSatisfied(ActivityExecution execution) {
			Map<String, Boolean> map = COMPLETION.get();
			Boolean cached = map == null ? null : map.get(execution.getId());
			return cached != null ? cached.booleanValue() : super.completionConditionSatisfied(execution);
		}
	}

	public static class BpmParallelMultiInstanceBehavior extends ParallelMultiInstanceBehavior {

		private static final long serialVersionUID = 1L;

		public BpmParallelMultiInstanceBehavior(ActivityImpl activity, AbstractBpmnActivityBehavior innerActivityBehavior) {
			super(activity, innerActivityBehavior);
		}

		@Override
		public void leave(ActivityExecution execution) {
			if (completionConditionExpression == null || getLoopVariable(execution, NUMBER_OF_INSTANCES) == 0) {
				super.leave(execution);
				return;
			}
			String id = execution.getId();
			addLoopVariable(execution, NUMBER_OF_COMPLETED_INSTANCES, 1);
			addLoopVariable(execution, NUMBER_OF_ACTIVE_INSTANCES, -1);
			try {
				completion().put(id, super.completionConditionSatisfied(execution));
			} finally {
				addLoopVariable(execution, NUMBER_OF_COMPLETED_INSTANCES, -1);
				addLoopVariable(execution, NUMBER_OF_ACTIVE_INSTANCES, 1);
			}
			try {
				super.leave(execution);
			} finally {
				clearCompletion(id);
			}
		}

		@Override
		protected boolean completionConditionSatisfied(ActivityExecution execution) {
			Map<String, Boolean> map = COMPLETION.get();
			Boolean cached = map == null ? null : map.get(execution.getId());
			return cached != null ? cached.booleanValue() : super.completionConditionSatisfied(execution);
		}
	}

	/** 汇聚结果：满足时发布事件，未满足时执行记录指向网关。只处理多条入口（汇聚）的网关。 */
	static void onJoin(ActivityExecution execution, boolean met, String nodeType) {
		PvmActivity activity = execution.getActivity();
		if (activity.getIncomingTransitions().size() < 2) {
			return;
		}
		String name = (String) activity.getProperty("name");
		if (met) {
			GatewayMetJoinEventModel model = new GatewayMetJoinEventModel(execution.getProcessInstanceId(), activity.getId(), name, nodeType);
			AppUtil.publishEvent(new GatewayMetJoinEvent(model));
		} else if (activity instanceof ActivityImpl) {
			BpmEngineListener.gatewayUnmetJoin((ActivityImpl) activity, execution.getProcessInstanceId(), nodeType);
		}
	}

	public static class BpmParallelGatewayBehavior extends ParallelGatewayActivityBehavior {

		private static final long serialVersionUID = 1L;

		@Override
		public void execute(ActivityExecution execution) throws Exception {
			PvmActivity activity = execution.getActivity();
			execution.inactivate();
			lockConcurrentRoot(execution);
			List<ActivityExecution> joined = execution.findInactiveConcurrentExecutions(activity);
			boolean met = joined.size() == activity.getIncomingTransitions().size();
			onJoin(execution, met, NodeType.PARALLELGATEWAY.getKey());
			super.execute(execution);
		}
	}

	public static class BpmInclusiveGatewayBehavior extends InclusiveGatewayActivityBehavior {

		private static final long serialVersionUID = 1L;

		@Override
		public void execute(ActivityExecution execution) throws Exception {
			execution.inactivate();
			lockConcurrentRoot(execution);
			boolean met = !activeConcurrentExecutionsExist(execution);
			onJoin(execution, met, NodeType.INCLUSIVEGATEWAY.getKey());
			super.execute(execution);
		}
	}
}
