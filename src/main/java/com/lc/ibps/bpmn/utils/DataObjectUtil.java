/*
 * Removes values from business data objects according to a JSON permission string. Each object is
 * indexed by its BO name, or by its definition code when the name is empty. Every entry in the
 * permission's "table" section whose value is "y" names a path to remove. A path has the form
 * objectKey$$field, and only paths whose key matches an indexed object are applied.
 */
package com.lc.ibps.bpmn.utils;

import com.alibaba.druid.util.StringUtils;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataObjectUtil {

    public static void handlerBOData(final String permission, final List<DataObjectModel> dataObjects) {
        if (BeanUtils.isEmpty(dataObjects)) {
            return;
        }
        if (BeanUtils.isEmpty(permission)) {
            return;
        }
        Map<String, Object> permissionObj = JacksonUtil.toMap(permission);
        final Map<String, DataObjectModel> dataObjectsMap = new HashMap<String, DataObjectModel>();
        for (DataObjectModel dataObject : dataObjects) {
            String key = dataObject.getBoName();
            if (StringUtils.isEmpty(key)) {
                key = dataObject.getBoDef().getCode();
            }
            // Objects that share a key overwrite each other, so removals reach only the last one.
            dataObjectsMap.put(key, dataObject);
        }

        Object tableObj = permissionObj.get("table");
        if (BeanUtils.isNotEmpty(tableObj)) {
            // The table section is serialised and parsed again so it can be iterated as a map with
            // String keys.
            Map<String, Object> tableJObject = JacksonUtil.toMap(JacksonUtil.toJsonString(tableObj));
            for (Map.Entry<String, Object> entry : tableJObject.entrySet()) {
                String key = entry.getKey();
                String val = String.valueOf(entry.getValue());
                // Only the exact lowercase string "y" triggers a removal; "Y" or a boolean true,
                // which becomes "true", is skipped.
                if (!"y".equals(val)) {
                    continue;
                }
                removeValueFromBO(key, dataObjectsMap);
            }
        }
    }

    /**
     * Captures the word characters before the first "$$" as the object key, so "order$$items$$qty"
     * gives the key "order".
     */
    private final static Pattern PATTERN = Pattern.compile("^(\\w*)\\$\\$.*");

    private static void removeValueFromBO(String path, final Map<String, DataObjectModel> dataObjectsMap) {
        Matcher regexMatcher = PATTERN.matcher(path);
        if (regexMatcher.matches()) {
            String key = regexMatcher.group(1);
            DataObjectModel dataObject = dataObjectsMap.get(key);
            if (BeanUtils.isNotEmpty(dataObject)) {
                // Every "$$" becomes a dot, so "order$$items$$qty" is removed as
                // "order.items.qty".
                String dataObjectKey = path.replaceAll("\\$\\$", ".");
                dataObject.removeKeyAndValue(dataObjectKey);
            }
        }
    }

}
