/*
 * Fills in the handover and recipient display names on a handover message and builds a
 * comma-separated label for the handover scope. It also maps the message's ids and names onto the
 * handover SQL variable keys, and reads the plain column names out of a SELECT statement.
 * parsingSelectField first substitutes the variables using buildVariableMap(null), then parses the
 * text with JSqlParser. getSelectItems collects the select items from a single select or from
 * every branch of a set operation, and handleSelectItems turns them into column names. Any
 * exception in that chain is rethrown as one BaseException carrying the select-SQL parsing error
 * state.
 */
package com.lc.ibps.bpmn.utils;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.BpmUserDataHandoverSqlVars;
import com.lc.ibps.bpmn.api.constant.BpmUserDataHandoverType;
import com.lc.ibps.bpmn.model.statistics.handover.DefaultHandoverMessage;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;
import com.lc.ibps.components.querybuilder.support.parser.sql.SQLSnippetRuleParser;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;

public class BpmUserDataHandoverUtil {

    /**
     * Both ids are looked up in one findByIds call. A name is set only when the map and the
     * matching entity are non-empty, so an id with no entity leaves that name unchanged.
     */
    public static void userDataHandle(DefaultHandoverMessage<?> handoverMessage) {
        String handoverId = handoverMessage.getHandoverId();
        String recipientId = handoverMessage.getRecipientId();
        List<String> ids = Lists.newArrayList(handoverId, recipientId);
        Map<String, PartyEntityPo> partyEntityPoMap = PartyUtil.findByIds(ids);
        if (BeanUtils.isNotEmpty(partyEntityPoMap)) {
            PartyEntityPo handoverEntityPo = partyEntityPoMap.get(handoverId);
            if (BeanUtils.isNotEmpty(handoverEntityPo)) {
                handoverMessage.setHandoverName(handoverEntityPo.getName());
            }
            PartyEntityPo recipientEntityPo = partyEntityPoMap.get(recipientId);
            if (BeanUtils.isNotEmpty(recipientEntityPo)) {
                handoverMessage.setRecipientName(recipientEntityPo.getName());
            }
        }
    }

    /**
     * If the scope string contains the ALL key anywhere, the ALL label is returned and the list is
     * ignored. Otherwise blank type names are skipped, so type names "A", "", "B" give "A,B". The
     * result is null when no type name is non-blank, which includes an empty list.
     */
    public static String buildHandoverScopeName(String handoverScope, List<BpmUserDataHandoverPo> userHandovers) {
        if (handoverScope.contains(BpmUserDataHandoverType.ALL.getKey())) {
            return BpmUserDataHandoverType.ALL.getValue();
        } else {
            String handoverScopeName = null;
            for (BpmUserDataHandoverPo handover : userHandovers) {
                String typeName = handover.getTypeName();
                if (StringUtil.isNotBlank(typeName)) {
                    if (StringUtil.isBlank(handoverScopeName)) {
                        handoverScopeName = typeName;
                    } else {
                        handoverScopeName = StringUtil.build(handoverScopeName, ",", typeName);
                    }
                }
            }
            return handoverScopeName;
        }
    }

    /**
     * A null or empty message still yields all four keys, each mapped to null, and
     * parsingSelectField relies on this.
     */
    public static Map<String, Object> buildVariableMap(DefaultHandoverMessage<?> handoverMessage) {
        Map<String, Object> tmpParams = new HashMap<String, Object>();
        String handoverId = null;
        String handoverName = null;
        String recipientId = null;
        String recipientName = null;
        if (BeanUtils.isNotEmpty(handoverMessage)) {
            handoverId = handoverMessage.getHandoverId();
            handoverName = handoverMessage.getHandoverName();
            recipientId = handoverMessage.getRecipientId();
            recipientName = handoverMessage.getRecipientName();
        }
        tmpParams.put(BpmUserDataHandoverSqlVars.HANDOVER_ID.getKey(), handoverId);
        tmpParams.put(BpmUserDataHandoverSqlVars.HANDOVER_NAME.getKey(), handoverName);
        tmpParams.put(BpmUserDataHandoverSqlVars.RECIPIENT_ID.getKey(), recipientId);
        tmpParams.put(BpmUserDataHandoverSqlVars.RECIPIENT_NAME.getKey(), recipientName);
        return tmpParams;
    }

    /**
     * <pre>
     * 解析查询SQL字段
     * </pre>
     *
     * @param sqlString
     * @return
     */
    public static List<Object> parsingSelectField(String sqlString) {
        try {
            // 变量处理
            Map<String, Object> tmpParams = buildVariableMap(null);
            // The map passed here holds every handover variable key with a null value, because
            // only the column list of the resulting statement is used.
            sqlString = SQLSnippetRuleParser.formatParams(sqlString, tmpParams);
            // A statement that is not a SELECT fails this cast and ends in the BaseException
            // below.
            Select selectStatement = (Select) CCJSqlParserUtil.parse(sqlString);
            List<SelectItem> selectItems = getSelectItems(selectStatement);
            // Returns null rather than an empty list when no items are found, for example when the
            // body is neither a plain select nor a set operation.
            if (!BeanUtils.isNotEmpty(selectItems)) {
                return null;
            }
            return handleSelectItems(selectItems);
        } catch (Exception e) {
            throw new BaseException(StateEnum.ERROR_BPMN_SELECT_SQL_PARSING_FIELD.getCode(), StateEnum.ERROR_BPMN_SELECT_SQL_PARSING_FIELD.getText());
        }
    }

    /**
     * For a set operation such as a UNION, the items of every branch are concatenated in order, so
     * a column appears once per branch. Each branch is cast to PlainSelect.
     */
    private static List<SelectItem> getSelectItems(Select selectStatement) {
        SelectBody selectBody = selectStatement.getSelectBody();
        List<SelectItem> selectItems = new ArrayList<>();
        if (selectBody instanceof PlainSelect) {
            // For a plain select, the parser's own item list is returned directly.
            PlainSelect plainSelect = (PlainSelect) selectStatement.getSelectBody();
            selectItems = plainSelect.getSelectItems();
        } else if (selectBody instanceof SetOperationList) {
            SetOperationList setOperationList = (SetOperationList) selectBody;
            List<SelectBody> selects = setOperationList.getSelects();
            for (SelectBody body : selects) {
                PlainSelect plainSelect = (PlainSelect) body;
                selectItems.addAll(plainSelect.getSelectItems());
            }
        }
        return selectItems;
    }

    /**
     * Each item is cast to SelectExpressionItem and its expression to Column, so only bare column
     * references get through. A `*` or a function call throws, and parsingSelectField reports it.
     * For "select a.id, name as n" the result is ["id", "name"]: the table prefix and the alias
     * are dropped.
     */
    private static List<Object> handleSelectItems(List<SelectItem> selectItems) {
        if (BeanUtils.isEmpty(selectItems)) {
            return Collections.emptyList();
        }
        List<Object> selectItemStrings = new ArrayList<>();
        for (SelectItem selectItem : selectItems) {
            if (BeanUtils.isEmpty(selectItem)) {
                continue;
            }
            SelectExpressionItem item = (SelectExpressionItem) selectItem;
            if (BeanUtils.isEmpty(item)) {
                continue;
            }
            Expression expression = item.getExpression();
            if (BeanUtils.isNotEmpty(expression)) {
                Column column = (Column) expression;
                if (BeanUtils.isNotEmpty(column)) {
                    selectItemStrings.add(column.getColumnName());
                }
            }
        }
        return selectItemStrings;
    }
}
