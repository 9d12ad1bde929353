// Stand-in for the platform API's field logic interface (not part of this project).
package com.lc.ibps.api.base.query;

import java.util.List;

/**
 * 一组条件，以同一种关系（AND/OR）连接。
 */
public interface FieldLogic extends WhereClause {

	FieldRelation getFieldRelation();

	List<WhereClause> getWhereClauses();

}
