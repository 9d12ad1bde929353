/*
 * Loads group records for the ids in an IdKeyVo and adds them, keyed by id, to a map the caller
 * supplies, as a Callable meant to run on another thread. The caller's context and context-local
 * map are set before the service call. The finally block clears context and tenant state whether
 * the call works or fails. Failures come back as the return value rather than being thrown, so
 * whoever reads the task's result sees null on success and an exception otherwise.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyGroupService;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.data.util.Pair;

public class GroupRunner implements Callable<Exception> {
    private final ContextModelVo contextVo;

    private final  Map<String, Object> contextLocalMap;

    private final IdKeyVo idKeyVo;

    /**
     * Filled by call(); entries are keyed by group id, so a group whose id is already present
     * replaces the earlier entry.
     */
    private final Map<String, PartyGroupPo> groupInfoMap;

    private final IPartyGroupService partyGroupService;

    public GroupRunner(ContextModelVo contextVo,  Map<String, Object> contextLocalMap, IdKeyVo idKeyVo, Map<String, PartyGroupPo> groupInfoMap, IPartyGroupService partyGroupService) {
        this.contextVo = contextVo;
        this.contextLocalMap = contextLocalMap;
        this.idKeyVo = idKeyVo;
        this.groupInfoMap = groupInfoMap;
        this.partyGroupService = partyGroupService;
    }

    @Override
    public Exception call() throws Exception  {
        try{
            ContextUtil.setContextVo(contextVo);
            BpmnContextUtil.setContextLocal(contextLocalMap);
            APIResult<List<PartyGroupPo>> groupResult = partyGroupService.loadForBpmnHistoryByIds(idKeyVo);
            // An unsuccessful result adds nothing and is not turned into an exception; call()
            // still returns null.
            if (groupResult.isSuccess()){
                List<PartyGroupPo> usrInfos = groupResult.getData();
                if(BeanUtils.isNotEmpty(usrInfos)) {
                    for(PartyGroupPo usrInfo : usrInfos) {
                        // Entries that BeanUtils.isEmpty reports as empty are skipped so they
                        // never reach the map.
                        if(BeanUtils.isEmpty(usrInfo))
                            continue;
                        groupInfoMap.put(usrInfo.getId(), usrInfo);
                    }
                }
            }
            return null;
        } catch (NotRequiredI18nException e) {
            // Caught ahead of the general handler so it is returned unchanged rather than
            // rewrapped.
            return e;
        } catch (Exception e) {
            // Any other failure is reduced to the integer state and message ExceptionUtil derives
            // from its cause, and is returned as a new BaseException.
            Pair<Integer, String> pair = ExceptionUtil.analysisCauseWithState(e);
            return new BaseException(pair.getFirst(), pair.getSecond());
        } finally {
            ContextUtil.cleanAll();
            TenantContext.clear();
        }
    }
}
