/*
 * Fills display names on task records by sending them all in one translation request to the party
 * entity service. transfer chooses a mode from the bpm.task.multi.type property. Every value,
 * including "executor", ends up in transferForeach, which writes the owner name and the party type
 * name onto each matching task.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.builder.BpmTaskBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.List;

/**
 * bpm 任务查询 工具类
 *
 */
public class BpmTaskQueryUtil {
    /**
     * Looked up once when the class is initialized and shared by all calls, so the bean must
     * already be available at that point.
     */
    private 	static  IPartyEntityService partyEntityService =AppUtil.getBean(IPartyEntityService.class);

   
    public static void transfer(List<BpmTaskPo> list ) {
    	// The property defaults to "foreach". Unknown values fall back to the same path.
    	String multiType=AppUtil.getProperty("bpm.task.multi.type","foreach");
    	if("executor".equalsIgnoreCase(multiType)){
    		transferExecutor(list);
    	}else if("foreach".equalsIgnoreCase(multiType)){
    		transferForeach(list);
    	}else{
    		transferForeach(list);
    	}
    }
    
    
    public static void transferExecutor(List<BpmTaskPo> list) {
    	transferForeach(list);
    }

    
    public static void transferForeach(List<BpmTaskPo> list) {
        try{
        	// One translation request covers the whole list and is built together with the current
        	// user's id.
        	PartyEntityTransVo trans=BpmTaskBuilder.buildTrans(list,ContextUtil.getCurrentUserId());
            //获取任务的名字
            APIResult<PartyEntityTransResultVo> result=partyEntityService.trans(trans);
        	// A failed service result becomes an exception that carries the service's own state
        	// and cause.
        	if(result.isFailed()){
        		throw new NotRequiredI18nException(result.getState(),result.getCause());
        	}
        	
        	PartyEntityTransResultVo resultVo=result.getData();
        	
        	for(BpmTaskPo po:list){
        		PartyEntityTransResultVo.TransResultVo vo=resultVo.getTransResultVo(po.getId());
        		
        		// Tasks with no translation entry for their id are left unchanged.
        		if(null==vo) continue;
        		
        		//设置受权人名称
        		String names=vo.getQueryName();
        		// Blank translated values never overwrite existing names.
        		if(StringUtil.isNotBlank(names)){
        			po.setOwnerName(names);
        		}
        		String typeNames=vo.getQueryTypeName();
        		if(StringUtil.isNotBlank(typeNames)){
        			po.setPartyTypeName(typeNames);
        		}
        		
        		
        	}
	        
        }catch(Exception e){
        	// Every exception, including the failed-result exception above, is rethrown wrapped in
        	// BaseException.
        	throw new BaseException(e);
        }
    }
}
