/*
 * Concrete, empty subclass of Query, so a query object can be created without defining a new type.
 */
package gov.norvora.framework.core.dao.impl;

import gov.norvora.framework.core.dao.Query;

public class QueryImpl extends Query {
}
