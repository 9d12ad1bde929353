/*
 * Routes each DoNextEvent to BpmDoNextService. before() is called when the model's AOP type equals
 * PREV, and after() is called for any other value, including null, because PREV.equals(null) is
 * false. Order 5 places it among the other listeners of this event.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.event.DoNextEvent;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.service.BpmDoNextService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

@Service
public class DoNextEventListener implements ApplicationListener<DoNextEvent>, Ordered{
	private BpmDoNextService bpmDoNextService;
	@Autowired
	public void setBpmDoNextService(BpmDoNextService bpmDoNextService) {
		this.bpmDoNextService = bpmDoNextService;
	}
	
	@Override
	public void onApplicationEvent(DoNextEvent ev) {
		DoNextModel model = (DoNextModel) ev.getSource();
		if(AopType.PREV.equals(model.getAopType())){
			bpmDoNextService.before(model);
		}else{
			bpmDoNextService.after(model);
		}
	}

	@Override
	public int getOrder() {
		return 5;
	}
}
