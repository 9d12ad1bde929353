/*
 * Resolves users for a list of PartyVo entries through findByPartys and copies the resulting map
 * of key to user list into a map owned by the caller, running as a Callable on a worker thread.
 * The caller's context and context-local map are applied first, and context and tenant state are
 * cleared in finally whether the lookup succeeds or throws. Errors are handed back as the return
 * value instead of being thrown.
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
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.data.util.Pair;

public class PartyRunner implements Callable<Exception> {
    private final ContextModelVo contextVo;

    private final  Map<String, Object> contextLocalMap;

    /**
     * Written only through putAll, so a key returned by the service overwrites any list already
     * stored under it.
     */
    private final Map<String, List<DefaultPartyUserPo>> partyInfoMap;

    private final IPartyUserService partyUserService;

    private final List<PartyVo> transferEntityExecutorIds;

    public PartyRunner(ContextModelVo contextVo,  Map<String, Object> contextLocalMap, Map<String,  List<DefaultPartyUserPo>> partyInfoMap, IPartyUserService partyUserService, List<PartyVo> transferEntityExecutorIds) {
        this.contextVo = contextVo;
        this.contextLocalMap = contextLocalMap;
        this.partyInfoMap = partyInfoMap;
        this.partyUserService = partyUserService;
        this.transferEntityExecutorIds = transferEntityExecutorIds;
    }

    @Override
    public Exception call() throws Exception  {
        try{
            ContextUtil.setContextVo(contextVo);
            BpmnContextUtil.setContextLocal(contextLocalMap);
            APIResult<Map<String, List<DefaultPartyUserPo>>> partyResult = partyUserService.findByPartys(transferEntityExecutorIds);
            // When the result is not successful or carries no data, nothing is copied and the
            // method still returns null.
            if (partyResult.isSuccess()){
                Map<String, List<DefaultPartyUserPo>> usrInfos = partyResult.getData();
                if(BeanUtils.isNotEmpty(usrInfos)) {
                    partyInfoMap.putAll(usrInfos);
                }
            }
            return null;
        } catch (NotRequiredI18nException e) {
            // Returned without change; it must stay ahead of the catch for Exception to avoid
            // being converted.
            return e;
        } catch (Exception e) {
            // Every other exception is turned into a BaseException carrying the integer state and
            // message taken from its analysed cause.
            Pair<Integer, String> pair = ExceptionUtil.analysisCauseWithState(e);
            return new BaseException(pair.getFirst(), pair.getSecond());
        } finally {
            ContextUtil.cleanAll();
            TenantContext.clear();
        }
    }

}
