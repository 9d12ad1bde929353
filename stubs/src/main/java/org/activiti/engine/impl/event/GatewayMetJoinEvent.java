// Stand-in for the class that the platform's Activiti fork adds (Spring event published when a gateway join is met).
package org.activiti.engine.impl.event;

import org.activiti.engine.impl.entity.GatewayMetJoinEventModel;
import org.springframework.context.ApplicationEvent;

/**
 * 网关汇聚完成事件，事件源为 {@link GatewayMetJoinEventModel}。
 */
public class GatewayMetJoinEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public GatewayMetJoinEvent(GatewayMetJoinEventModel source) {
		super(source);
	}
}
