/*
 * Saves scheduled-job run records as JobLogPo rows, either directly through addLog or
 * asynchronously by publishing a DisruptorModel whose execution calls addLog on the engine's
 * consumer thread. The caller's context object, MDC and tenant id are captured at publish time for
 * that consumer; each path skips quietly when its needed bean is absent.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.vo.QuartzLogMessageVo;
import com.lc.ibps.common.quartz.persistence.entity.JobLogPo;
import com.lc.ibps.components.quartz.BaseJob;
import com.lc.ibps.timer.api.IJobLogService;

import java.util.Date;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务于调度任务(支持新多租户{@link TenantContext})
 */
public class QuarzLogUtil {
    /**
     * Named after BaseJob, so entries from this class appear under that job logger's name.
     */
    private static final Logger logger = LoggerFactory.getLogger(BaseJob.class);

    /**
     * 定时器错误日志
     */
    public static void saveQuartzErr(String jobName, String trigName, String group, Date strStartTime, Date strEndTime, long runTime, String content, int state) {
        // Without an engine the entry is dropped with only a warning; nothing is saved
        // synchronously instead.
        DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
        if (disruptorEngine == null) {
            logger.warn("DisruptorEngine is null.");
            return;
        }

        // Read on the calling thread because the lambda runs later on another thread, where this
        // context is not set.
        final ContextModelVo contextVo = ContextUtil.getContextVo();
        // The record is built from the captured parameters; the message is only checked for
        // emptiness.
        Function<QuartzLogMessageVo, Void> execution = vo -> {
            if (BeanUtils.isEmpty(vo)) {
                //没有消息正常跳过即可
                return null;
            }
            try {
                //设置上下文本地变量。
                ContextUtil.setContextVo(contextVo);
                addLog(jobName, trigName, group, strStartTime, strEndTime, runTime, content, state);
            } catch (Exception e) {
                // Exceptions are logged here, so a failed save does not propagate into the
                // consumer.
                logger.error("定时器错误日志记录失败:{}", e.getMessage(), e);
            } finally {
                // Clearing both in finally keeps the restored context and tenant from leaking into
                // the next event handled on that thread.
                ContextUtil.cleanAll();// 执行后一定要清除以前设置的变量
                TenantContext.clear();
            }
            return null;
        };

        // The tenant id is read now, while the caller's tenant is still current.
        QuartzLogMessageVo executionInput = new QuartzLogMessageVo(jobName, trigName, group, strStartTime, strEndTime, runTime, content, StringUtil.build(state), TenantContext.getCurrentTenantId());
        DisruptorModel<QuartzLogMessageVo> model = new DisruptorModel<>();
        model.setContext(LogUtil.getMDC());
        model.setExecution(execution);//带返回值执行
        model.setExecutionInput(executionInput);
        disruptorEngine.publishEvent(model);
    }

    /**
     * 增加定时器日志记录
     */
    public static void addLog(String jobName, String trigName, String group, Date strStartTime, Date strEndTime, long runTime, String content, int state) throws Exception {
        // Runs synchronously on the current thread, and save errors are thrown to the caller.
        IJobLogService jobLogService = AppUtil.getBean(IJobLogService.class);
        if (BeanUtils.isEmpty(jobLogService)) {
            logger.warn("没有实现ISchedulerLog,将不保存执行日志");
            return;
        }
        JobLogPo po = new JobLogPo();
        po.setJobName(jobName);
        po.setTrigName(trigName);
        po.setGroup(group);
        po.setEndTime(strEndTime);
        po.setStartTime(strStartTime);
        po.setContent(content);
        po.setRunTime(runTime);
        // The int state is stored in string form, as in the message built by saveQuartzErr.
        po.setState(StringUtil.build(state));
        jobLogService.save(po);
    }
}
