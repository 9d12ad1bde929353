/*
 * Manages a user's favorite process definitions, each stored as a row keyed by the creating user
 * and a definition id and ordered by an integer sn. Adding favorites appends the ids after the
 * user's highest sn. Removing deletes the matching rows. Both end in an exception that names,
 * through loadDefName, the definitions that were already favorites or were not favorites.
 * sortFavorites either trades the selected block with its neighbour or renumbers the user's whole
 * list, and it writes every new position through updateSn, which reloads the row by user and
 * definition id before changing its sn.
 */
package com.lc.ibps.bpmn.domain;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import com.lc.ibps.bpmn.persistence.model.BpmFavoritesVo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmFavoritesRepository;
import com.lc.ibps.bpmn.utils.BpmDefinitionXmlUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程收藏管理 处理实现类
 */
@Service
@SuppressWarnings("unused")
public class BpmFavorites extends AbstractDomain<String, BpmFavoritesPo> {

    private static final long serialVersionUID = -4010118309855635378L;

    private BpmFavoritesDao bpmFavoritesDao;
    private BpmFavoritesQueryDao bpmFavoritesQueryDao;
    /**
     * Used for the lookups by user and definition id, by last sn, and by the neighbour sql keys.
     * Writes go through the inherited domain methods.
     */
    private BpmFavoritesRepository bpmFavoritesRepository;
    /**
     * 流程定义
     */
    private BpmDefineRepository bpmDefineRepository;

    /**
     * Injected lazily, so Spring supplies a proxy that resolves the definition repository on first
     * use. It is read only by loadDefName, to turn definition ids into names for error messages.
     */
    @Autowired
    @Lazy
    public void setBpmDefineRepository(BpmDefineRepository BpmDefineRepository) {
        this.bpmDefineRepository = BpmDefineRepository;
    }

    @Autowired
    public void setBpmFavoritesDao(BpmFavoritesDao bpmFavoritesDao) {
        this.bpmFavoritesDao = bpmFavoritesDao;
    }

    @Autowired
    public void setBpmFavoritesQueryDao(BpmFavoritesQueryDao bpmFavoritesQueryDao) {
        this.bpmFavoritesQueryDao = bpmFavoritesQueryDao;
    }

    @Autowired
    public void setBpmFavoritesRepository(BpmFavoritesRepository bpmFavoritesRepository) {
        this.bpmFavoritesRepository = bpmFavoritesRepository;
    }

    @Override
    protected void init() {

    }

    @Override
    public Class<BpmFavoritesPo> getPoClass() {
        return BpmFavoritesPo.class;
    }

    @Override
    protected IDao<String, BpmFavoritesPo> getInternalDao() {
        return bpmFavoritesDao;
    }

    @Override
    protected IQueryDao<String, BpmFavoritesPo> getInternalQueryDao() {
        return bpmFavoritesQueryDao;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.def";
    }

    /**
     * 根据 流程ID、当前用户Id删除收藏信息
     *
     * @param data
     */
    public void removeByDefIdCreateBy(BpmFavoritesPo data) {
        //取消收藏流程
        BpmFavoritesPo po = bpmFavoritesRepository.getByDefIdCreateBy(data.getCreateBy(), data.getDefId());
        // Deletes by the primary key of the row found for the user and definition. The repository
        // call takes the user id first and the definition id second.
        delete(po.getId());
    }

    /**
     * 更新收藏流程排序
     *
     * @param data
     */
    public void updateSn(BpmFavoritesPo data) {
        // The lookup runs with the repository switched to its for-update mode, and that mode is
        // removed straight after so later reads are not affected. sortFavorites makes this call
        // once for each row it renumbers.
        bpmFavoritesRepository.setForUpdate();
        BpmFavoritesPo po = bpmFavoritesRepository.getByDefIdCreateBy(data.getCreateBy(), data.getDefId());
        bpmFavoritesRepository.removeForUpdate();
        // A missing favorite is skipped without error, so a renumbering pass ignores any id the
        // user has not favorited.
        if (BeanUtils.isEmpty(po)) return;
        po.setSn(data.getSn());
        update(po);
    }

    /**
     * 调整收藏
     *
     * @param currentUserId
     * @param sort
     * @param defIds
     */
    public void sortFavorites(String currentUserId, String sort, String[] defIds) {
        //判空
        if (BeanUtils.isEmpty(defIds)) {
            throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED_SORT.getCode(), StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED_SORT.getText());
        }
        List<BpmFavoritesPo> leftRightBpmFavoritesList = null; //前后（上下）收藏
        String orgingSqlKey = null; //原始sql语句
        String leftRightSqlKey = null; //左右sql语句
        Map<String, Object> params = new HashMap<>(); //参数封装
        params.put("currentUserId", currentUserId);

        String direct = "";
        // up and first anchor on the first selected id, while down and last anchor on the final
        // one. The two sql keys chosen here decide which neighbours findByKey returns, and direct
        // is the localized word used in the cannot-move message.
        if ("up".equalsIgnoreCase(sort) || "first".equalsIgnoreCase(sort)) {
            params.put("defId", defIds[0]);
            orgingSqlKey = "findLeftByCreateBySn";
            leftRightSqlKey = "findLeftIdsByCreateBySn";
            direct = I18nUtil.getMessage("com.lc.ibps.bpmn.domain.BpmDefine.sortFavorites.theThird");
        } else if ("down".equalsIgnoreCase(sort) || "last".equalsIgnoreCase(sort)) {
            params.put("defId", defIds[defIds.length - 1]);
            orgingSqlKey = "findRightByCreateBySn";
            leftRightSqlKey = "findRightIdsByCreateBySn";
            direct = I18nUtil.getMessage("com.lc.ibps.bpmn.domain.BpmDefine.sortFavorites.last");
        } else {
            throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SORTING_TYPE_NOT_SUPPORTED.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_SORTING_TYPE_NOT_SUPPORTED.getText(), sort), sort);
        }

        //获取已选中流程信息
        BpmFavoritesPo bpmFavoritesPo = bpmFavoritesRepository.getByDefIdCreateBy(params);

        // The map is reused for the neighbour query, now keyed by the anchor's sn instead of its
        // definition id.
        params.clear();
        params.put("currentUserId", currentUserId);
        params.put("sn", bpmFavoritesPo.getSn());

        //查询已选中流程上下左右收藏
        leftRightBpmFavoritesList = bpmFavoritesRepository.findByKey(orgingSqlKey, leftRightSqlKey, params);

        // An empty neighbour list stops the move with an error that names the direction.
        if (BeanUtils.isEmpty(leftRightBpmFavoritesList)) {
            throw new BaseException(StateEnum.ERROR_BPMN_CANNOT_SELECT_MOVE.getCode(), String.format(StateEnum.ERROR_BPMN_CANNOT_SELECT_MOVE.getText(), direct), direct);
        }

        //判断序号连续性
        BpmDefinitionXmlUtil.validateContinuity(bpmFavoritesRepository, currentUserId, defIds);

        // Only the first neighbour returned is used, and only by up and down. first and last
        // ignore it and renumber the user's full list instead.
        BpmFavoritesPo leftRightBpmFavoritesPo = leftRightBpmFavoritesList.get(0);
        String[] defIdArray = new String[defIds.length + 1];
        int startSn = 0;
        // Up example: a neighbour at sn 3 and a selection at sn 4 and 5 become selection 3 and 4
        // and neighbour 5, so the block and the neighbour trade places.
        if ("up".equalsIgnoreCase(sort)) {
            startSn = leftRightBpmFavoritesPo.getSn();
            System.arraycopy(defIds, 0, defIdArray, 0, defIds.length);
            defIdArray[defIdArray.length - 1] = leftRightBpmFavoritesPo.getDefId();
            stepMove(currentUserId, defIdArray, startSn);
        } else if ("down".equalsIgnoreCase(sort)) {
            // Down re-reads the first selected id so numbering starts at its sn. A selection at 4
            // and 5 with a neighbour at 6 becomes neighbour 4 and selection 5 and 6.
            params.clear();
            params.put("currentUserId", currentUserId);
            params.put("defId", defIds[0]);
            //查询已选中流程信息
            bpmFavoritesPo = bpmFavoritesRepository.getByDefIdCreateBy(params);
            startSn = bpmFavoritesPo.getSn();

            System.arraycopy(defIds, 0, defIdArray, 1, defIds.length);
            defIdArray[0] = leftRightBpmFavoritesPo.getDefId();
            stepMove(currentUserId, defIdArray, startSn);
        } else if ("first".equalsIgnoreCase(sort)) {
            //查找
            List<BpmFavoritesPo> all = findAllByUser(currentUserId);
            // First numbers upward from the sn of the first row the query returns. With A to E at
            // 1 to 5 and a selection of D then B, the result is D 1, B 2, A 3, C 4, E 5. One
            // carrier object is reused because updateSn reads only its user, definition id and sn.
            startSn = all.get(0).getSn();
            Set<String> sortDefIdSet = new HashSet<>();

            BpmFavoritesPo updateBpmFavoritesPo = new BpmFavoritesPo();
            //1、先排选中数据
            for (String defId : defIds) {
                sortDefIdSet.add(defId);
                stepMove(currentUserId, defId, startSn++, updateBpmFavoritesPo);
            }

            //2、再排剩下的
            for (BpmFavoritesPo po : all) {
                // The set stops a selected id that has already been placed from receiving a second
                // sn.
                if (sortDefIdSet.contains(po.getDefId())) {
                    continue;
                }
                stepMove(currentUserId, po.getDefId(), startSn++, updateBpmFavoritesPo);
            }
        } else if ("last".equalsIgnoreCase(sort)) {
            //查找
            List<BpmFavoritesPo> all = findAllByUser(currentUserId);
            // Last counts downward from the sn of the final row returned. It places the selection
            // in reverse, so its last id gets the highest sn, then fills the remaining rows from
            // the end. With A to E at 1 to 5 and a selection of B then D, the result is D 5, B 4,
            // E 3, C 2, A 1.
            startSn = all.get(all.size() - 1).getSn();
            Set<String> sortDefIdSet = new HashSet<>();

            BpmFavoritesPo updateBpmFavoritesPo = new BpmFavoritesPo();
            //1、先排选中数据
            for (int i = defIds.length - 1; i >= 0; i--) {
                sortDefIdSet.add(defIds[i]);
                stepMove(currentUserId, defIds[i], startSn--, updateBpmFavoritesPo);
            }

            //2、再排剩下的
            for (int i = all.size() - 1; i >= 0; i--) {
                if (!sortDefIdSet.contains(all.get(i).getDefId())) {
                    stepMove(currentUserId, all.get(i).getDefId(), startSn--, updateBpmFavoritesPo);
                }
            }
        }
    }

    /**
     * 查询当前用户的收藏
     *
     * @param currentUserId
     * @return
     */
    private List<BpmFavoritesPo> findAllByUser(String currentUserId) {
        DefaultQueryFilter queryFilter = new DefaultQueryFilter();
        queryFilter.addFilterWithRealValue("CREATE_BY_", currentUserId, currentUserId, QueryOP.EQUAL);
        // With paging cleared, all of the user's favorites come back in one list.
        queryFilter.setPage(null);
        List<BpmFavoritesPo> all = bpmFavoritesRepository.query(queryFilter);
        return all;
    }

    /**
     * 移动流程
     *
     * @param currentUserId
     * @param defId
     * @param startSn
     */
    private void stepMove(String currentUserId, String defId, int startSn, BpmFavoritesPo updateBpmFavoritesPo) {
        // Writes a single sn for one definition through updateSn. The caller advances the sn
        // between calls.
        updateBpmFavoritesPo.setSn(startSn);
        updateBpmFavoritesPo.setDefId(defId);
        updateBpmFavoritesPo.setCreateBy(currentUserId);
        updateSn(updateBpmFavoritesPo);
    }

    private void stepMove(String currentUserId, String[] defIdArray, int startSn) {
        // Gives the ids consecutive sn values starting at startSn, in array order, and writes each
        // one through updateSn.
        BpmFavoritesPo updateBpmFavoritesPo = new BpmFavoritesPo();
        for (String defId : defIdArray) {
            updateBpmFavoritesPo.setSn(startSn++);
            updateBpmFavoritesPo.setDefId(defId);
            updateBpmFavoritesPo.setCreateBy(currentUserId);
            updateSn(updateBpmFavoritesPo);
        }
    }

    /**
     * 保存收藏信息
     *
     * @param currentUserId 当前用户ID
     * @param defIds        收藏的流程定义ID数组
     */
    public void saveFavorites(String currentUserId, String[] defIds) {
        //判空
        if (BeanUtils.isEmpty(defIds)) {
            throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED.getCode(), StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED.getText());
        }
        //获取最后序号
        BpmFavoritesPo lastBpmFavoritesPo = bpmFavoritesRepository.getLastByCreateBy(currentUserId);
        // New favorites are numbered after the user's current last sn, or from 1 when the user has
        // none. With a last sn of 7, two new ids get 8 and 9.
        int sn = 0;
        if (BeanUtils.isNotEmpty(lastBpmFavoritesPo)) {
            sn = lastBpmFavoritesPo.getSn();
        }
        StringBuilder hasFavoritiesName = new StringBuilder();
        List<BpmFavoritesPo> pos = Lists.newArrayList();
        BpmFavoritesPo bpmFavoritesPo = null;
        for (String defId : defIds) {
            BpmFavoritesPo tmpBpmFavoritesPo = bpmFavoritesRepository.getByDefIdCreateBy(currentUserId, defId);
            if (BeanUtils.isNotEmpty(tmpBpmFavoritesPo)) {
                hasFavoritiesName.append(loadDefName(defId)).append(",");
            }

            // After the first duplicate, no more rows are built, but the loop keeps checking so
            // the message names every definition that is already a favorite.
            if (hasFavoritiesName.length() > 0) {
                continue;
            }
            bpmFavoritesPo = new BpmFavoritesPo();
            bpmFavoritesPo.setDefId(defId);
            bpmFavoritesPo.setCreateBy(currentUserId);
            sn += 1;
            bpmFavoritesPo.setSn(sn);
            pos.add(bpmFavoritesPo);
        }
        // The exception carries the comma-separated definition names followed by a fixed suffix.
        // Nothing has been inserted at this point.
        if (hasFavoritiesName.length() > 0) {
            hasFavoritiesName.append("已收藏，无法重复收藏！");
            throw new NotRequiredI18nException(StateEnum.ERROR_SYSTEM_ALREADY_FAVORITE.getCode(), hasFavoritiesName.toString());
        }
        // All new rows are inserted in one batch, and only after every id has passed the duplicate
        // check.
        if (BeanUtils.isNotEmpty(pos)) {
            createBatch(pos);
        }
    }

    /**
     * 取消收藏
     *
     * @param currentUserId 当前用户ID
     * @param defIds        取消收藏的流程定义ID数组
     */
    public void removeFavorites(String currentUserId, String[] defIds) {
        //判空
        if (BeanUtils.isEmpty(defIds)) {
            throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED_NOT.getCode(), StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED_NOT.getText());
        }

        StringBuilder hasFavoritiesName = new StringBuilder();
        // One carrier holds the user id for every removal, and only its definition id changes on
        // each pass.
        BpmFavoritesPo bpmFavoritesPo = new BpmFavoritesPo();
        bpmFavoritesPo.setCreateBy(currentUserId);
        for (String defId : defIds) {
            BpmFavoritesPo tmpBpmFavoritesPo = bpmFavoritesRepository.getByDefIdCreateBy(currentUserId, defId);
            if (BeanUtils.isEmpty(tmpBpmFavoritesPo)) {
                hasFavoritiesName.append(loadDefName(defId)).append(",");
            }

            // Unlike saving, removal happens inside the loop. The ids before the first one that is
            // not a favorite have already been removed when the exception below is thrown, and
            // later ids are only checked so their names can be collected.
            if (hasFavoritiesName.length() > 0) {
                continue;
            }

            bpmFavoritesPo.setDefId(defId);
            //取消收藏流程
            removeByDefIdCreateBy(bpmFavoritesPo);
        }
        if (hasFavoritiesName.length() > 0) {
            hasFavoritiesName.append("未收藏，无法取消收藏！");
            throw new NotRequiredI18nException(StateEnum.ERROR_SYSTEM_UNFAVORITE.getCode(), hasFavoritiesName.toString());
        }
    }

    /**
     * 批量保存收藏
     *
     * @param bpmFavoritesVo
     */
    public void saveFavorites(String currentUserId, BpmFavoritesVo bpmFavoritesVo) {
        //保存收藏
        if (BeanUtils.isNotEmpty(bpmFavoritesVo.getSaveIds())) {
            // Saving runs before removal, so an exception from the save half stops the removal
            // half from running.
            saveFavorites(currentUserId, bpmFavoritesVo.getSaveIds());
        }
        //取消收藏
        if (BeanUtils.isNotEmpty(bpmFavoritesVo.getRemoveIds())) {
            removeFavorites(currentUserId, bpmFavoritesVo.getRemoveIds());
        }
    }

    /**
     * 加载流程名称
     *
     * @param defId
     * @return
     */
    private String loadDefName(String defId) {
        BpmDefinePo po = bpmDefineRepository.get(defId);
        // Falls back to the raw definition id when no definition is found, so the error messages
        // still name every id.
        return BeanUtils.isEmpty(po) ? defId : po.getName();
    }

}
