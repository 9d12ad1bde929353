/*
 * Fills name, alias and type label fields on supervise-user records in two passes around one
 * remote lookup. The first pass splits each record's comma-separated party ids and stores the list
 * on the record. It also collects the distinct ids of all records that are not null and not
 * "hrScript". One transfer call then maps each id to its attributes. The second pass joins the
 * names and aliases in the order of each record's stored id list. "hrScript" records take their
 * script name and a fixed type label.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.common.rights.constants.RightsType;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * bpm 任务督办人员 工具类
 *
 */
public class BpmTaskSuperviseUtil {

	public static void transSuperviseUser(List<BpmTaskSuperviseUserPo> userList) {
		Set<String> ids=new HashSet<String>();
		List<String> tmpIds=null;
		for(BpmTaskSuperviseUserPo bpmTaskSuperviseUserPo:userList){
			if(bpmTaskSuperviseUserPo==null){
				continue;
			}
			
			// Script-based records hold no party ids, so they are left out of the lookup.
			if("hrScript".equalsIgnoreCase(bpmTaskSuperviseUserPo.getPartyType())){
				continue;
			}
			
			String partyIds=bpmTaskSuperviseUserPo.getPartyId();
			// For example, "u1,u2" becomes [u1, u2]. The same list is kept on the record so the
			// second pass can read the ids back in order.
			tmpIds=Arrays.asList(partyIds.split(","));
			ids.addAll(tmpIds);
			bpmTaskSuperviseUserPo.setPartyIdList(tmpIds);
		}
		// With no ids to look up, the method returns before the second pass, so even "hrScript"
		// records get no name set.
		if(BeanUtils.isEmpty(ids)){
			return;
		}
		IPartyEntityService entityService = AppUtil.getBean(IPartyEntityService.class);
		// The set sends each distinct id once, even when several records share it.
		APIResult<Map<String, Map<String, String>>> result = entityService.transfer(new IdKeyVo(new ArrayList<String>(ids)));
		Map<String, Map<String, String>> data=null;
		if(result.isSuccess()){
			data=result.getData();			
		}else{
			throw new NotRequiredI18nException(result.getState(),result.getCause());
		}
		
		StringBuilder name=new StringBuilder();
		StringBuilder alias=new StringBuilder();
		for(BpmTaskSuperviseUserPo bpmTaskSuperviseUserPo:userList){
			if(bpmTaskSuperviseUserPo==null){
				continue;
			}
			if("hrScript".equalsIgnoreCase(bpmTaskSuperviseUserPo.getPartyType())){
				bpmTaskSuperviseUserPo.setPartyName(bpmTaskSuperviseUserPo.getHrScriptName());
				bpmTaskSuperviseUserPo.setPartyTypeName("人员脚本");
				continue;
			}
			
			tmpIds=bpmTaskSuperviseUserPo.getPartyIdList();
			Iterator<String> iterator=tmpIds.iterator();
			while(iterator.hasNext()){
				String id=iterator.next();
				// Each id's attribute map supplies the "name" and "alias" values. Example: ids
				// [u1, u2] give "name1,name2", with commas only between entries.
				name.append(data.get(id).get("name"));
				alias.append(data.get(id).get("alias"));
				if(iterator.hasNext()){
					name.append(",");
					alias.append(",");
				}
			}
			bpmTaskSuperviseUserPo.setPartyName(name.toString());
			bpmTaskSuperviseUserPo.setPartyAlias(alias.toString());
			//获取类型名称
			bpmTaskSuperviseUserPo.setPartyTypeName(RightsType.fromKey(bpmTaskSuperviseUserPo.getPartyType()).getLabel());
			// The two builders are reused for every record, so they are cleared after each one.
			name.setLength(0);
			alias.setLength(0);
		}
	
	    
	}

}
