// Stand-in for the platform query-builder component's builder types (not part of this project).
package com.lc.ibps.components.querybuilder.support.model.enums;

/**
 * 构建目标类型。
 */
public enum EnumBuilderType {
	SQL
}
