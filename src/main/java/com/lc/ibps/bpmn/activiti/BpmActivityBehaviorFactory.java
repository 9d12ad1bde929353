package com.lc.ibps.bpmn.activiti;

import java.util.List;

import org.activiti.bpmn.model.InclusiveGateway;
import org.activiti.bpmn.model.ParallelGateway;
import org.activiti.engine.impl.bpmn.behavior.InclusiveGatewayActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.ParallelGatewayActivityBehavior;
import org.activiti.engine.impl.bpmn.parser.factory.DefaultActivityBehaviorFactory;
import org.activiti.engine.impl.entity.GatewayMetJoinEventModel;
import org.activiti.engine.impl.event.GatewayMetJoinEvent;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 网关行为：并行网关、包容网关汇聚时（多条入口的网关），先按引擎的规则判断汇聚是否满足，
 * 满足时在离开网关之前发布 {@link GatewayMetJoinEvent}，未满足时让执行记录指向网关；然后按引擎原来的行为执行。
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
