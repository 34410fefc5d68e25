/*
 * Filter tree node that wraps a MonitorSqlFilter together with the SqlFilterType it applies to.
 * The node name is taken from the filter when the node is built.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.monitor.FilterType;
import mellano.bpm.monitor.MonitorSqlFilter;

public class SqlFilterNode extends FilterTreeNode {

	MonitorSqlFilter filter;
	SqlFilterType sqlFitlerType;

	public SqlFilterNode(MonitorSqlFilter filter, boolean isUserDefined,
			SqlFilterType sqlFilterType, FilterType type) {
		// The filter's name is read and passed up only here. Replacing the filter later through
		// setFilter does not pass the new name to the superclass.
		super(filter.getName(), isUserDefined, type);
		sqlFitlerType = sqlFilterType;
		this.filter = filter;
	}

	public MonitorSqlFilter getFilter() {
		return filter;
	}

	public void setFilter(MonitorSqlFilter filter) {
		this.filter = filter;
	}

	public SqlFilterType getSqlFitlerType() {
		return sqlFitlerType;
	}

	public void setSqlFitlerType(SqlFilterType sqlFitlerType) {
		this.sqlFitlerType = sqlFitlerType;
	}

}
