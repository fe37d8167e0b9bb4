// Stand-in for the host platform's query builder of a view: queries of the in-memory repository, evaluated item by item.
package atg.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds queries that are evaluated in Java on each item, by following dotted property paths and
 * comparing the values found there, whereas the platform's SQL repository turns a query into SQL
 * that its database runs; so here type conversion, case, null handling and sort order follow
 * compareValues, compare and sort rather than the database's rules.
 */
public class InMemoryQueryBuilder implements QueryBuilder {

  //---------------- values ----------------

  /** The value at a dotted path ("a.b", map keys allowed); a collection on the way gives the values of all its elements. */
  public static Object resolvePath(Object pRoot, String pPath) {
    Object value = pRoot;
    for (String part : pPath.split("\\.")) {
      value = step(value, part);
      if (value == null)
        return null;
    }
    return value;
  }

  private static Object step(Object pValue, String pName) {
    if (pValue == null)
      return null;
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem)pValue).getPropertyValue(pName);
    if (pValue instanceof Map)
      return ((Map)pValue).get(pName);
    if (pValue instanceof Collection || pValue instanceof Object[]) {
      List all = new ArrayList();
      for (Object element : elements(pValue)) {
        Object v = step(element, pName);
        if (v instanceof Collection || v instanceof Object[])
          all.addAll(elements(v));
        else if (v != null)
          all.add(v);
      }
      return all;
    }
    try {
      return atg.beans.DynamicBeans.getPropertyValue(pValue, pName);
    }
    catch (atg.beans.PropertyNotFoundException exc) {
      return null;
    }
  }

  /** The elements of a collection, an array, or a map's values; a single value as a one-element list. */
  public static Collection elements(Object pValue) {
    if (pValue == null)
      return Collections.EMPTY_LIST;
    if (pValue instanceof Collection)
      return (Collection)pValue;
    if (pValue instanceof Map)
      return ((Map)pValue).values();
    if (pValue instanceof Object[])
      return Arrays.asList((Object[])pValue);
    return Collections.singletonList(pValue);
  }

  public static boolean isMultiValued(Object pValue) {
    return pValue instanceof Collection || pValue instanceof Map || pValue instanceof Object[];
  }

  private static Object plain(Object pValue) {
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem)pValue).getRepositoryId();
    if (pValue instanceof Character)
      return pValue.toString();
    if (pValue instanceof atg.repository.tojava.runtime.RepositoryItemWrapper)
      return ((atg.repository.tojava.runtime.RepositoryItemWrapper)pValue)._getRepositoryItem().getRepositoryId();
    return pValue;
  }

  /** Compares two values: numbers, booleans and dates by value (a string is read as the other's kind), items by id. */
  public static int compareValues(Object pA, Object pB) {
    Object a = plain(pA);
    Object b = plain(pB);
    if (a == null || b == null)
      return a == b ? 0 : (a == null ? -1 : 1);
    if (a instanceof Number || b instanceof Number) {
      Double da = toDouble(a);
      Double db = toDouble(b);
      if (da != null && db != null)
        return Double.compare(da.doubleValue(), db.doubleValue());
    }
    if (a instanceof Boolean || b instanceof Boolean)
      return Boolean.valueOf(a.toString()).compareTo(Boolean.valueOf(b.toString()));
    if (a instanceof Date && b instanceof Date)
      return Long.compare(((Date)a).getTime(), ((Date)b).getTime());
    if (a instanceof Date && b instanceof Number)
      return Long.compare(((Date)a).getTime(), ((Number)b).longValue());
    if (a.getClass() == b.getClass() && a instanceof Comparable)
      return ((Comparable)a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }

  private static Double toDouble(Object pValue) {
    if (pValue instanceof Number)
      return Double.valueOf(((Number)pValue).doubleValue());
    if (pValue instanceof Date)
      return Double.valueOf(((Date)pValue).getTime());
    if (pValue instanceof Boolean)
      return Double.valueOf(((Boolean)pValue).booleanValue() ? 1 : 0);
    try {
      return Double.valueOf(pValue.toString().trim());
    }
    catch (NumberFormatException exc) {
      return null;
    }
  }

  public static boolean valuesEqual(Object pA, Object pB) {
    if (pA == null || pB == null)
      return pA == pB;
    return compareValues(pA, pB) == 0;
  }

  /** The comparison; a multi-valued left side matches when one of its values does. */
  public static boolean compare(Object pLeft, Object pRight, int pOperator) {
    if (isMultiValued(pLeft)) {
      if (pOperator == NOT_EQUALS) {
        for (Object element : elements(pLeft))
          if (valuesEqual(element, pRight))
            return false;
        return true;
      }
      for (Object element : elements(pLeft))
        if (compare(element, pRight, pOperator))
          return true;
      return false;
    }
    if (pLeft == null || pRight == null) {
      if (pOperator == EQUALS)
        return pLeft == pRight;
      return false;   // as in SQL, a missing value is neither unequal, less nor greater
    }
    int c = compareValues(pLeft, pRight);
    switch (pOperator) {
    case EQUALS: return c == 0;
    case NOT_EQUALS: return c != 0;
    case LESS_THAN: return c < 0;
    case GREATER_THAN: return c > 0;
    case LESS_THAN_OR_EQUALS: return c <= 0;
    case GREATER_THAN_OR_EQUALS: return c >= 0;
    default: throw new IllegalArgumentException("operator " + pOperator);
    }
  }

  public static boolean includes(Object pCollection, Object pValue) {
    for (Object element : elements(pCollection))
      if (valuesEqual(element, pValue))
        return true;
    return false;
  }

  /** Sorts items by the directives (nulls first, case-insensitive where asked). */
  public static void sort(List<RepositoryItem> pItems, final SortDirectives pDirectives) {
    if (pDirectives == null || pDirectives.getDirectiveCount() == 0)
      return;
    Collections.sort(pItems, new Comparator<RepositoryItem>() {
        public int compare(RepositoryItem pA, RepositoryItem pB) {
          for (SortDirective dir : pDirectives.getDirectives()) {
            Object a = resolvePath(pA, dir.getPropertyName());
            Object b = resolvePath(pB, dir.getPropertyName());
            if (!dir.isCaseSensitive()) {
              if (a instanceof String) a = ((String)a).toLowerCase();
              if (b instanceof String) b = ((String)b).toLowerCase();
            }
            int c = compareValues(a, b);
            if (c != 0)
              return dir.getDirection() == SortDirective.DIR_DESCENDING ? -c : c;
          }
          return 0;
        }
      });
  }

  /** A constant compared with a property: an enumerated property's tag becomes its code. */
  public static Object queryValue(RepositoryItem pItem, QueryExpression pProperty, Object pValue) {
    if (!(pProperty instanceof PropertyExpression) || ((PropertyExpression)pProperty).mParent != null
        || !(pItem instanceof RepositoryItemImpl))
      return pValue;
    RepositoryPropertyDescriptor desc = ((RepositoryItemImpl)pItem).getItemDescriptorImpl()
      .getRepositoryPropertyDescriptor(((PropertyExpression)pProperty).mPath);
    return desc == null ? pValue : desc.toQueryValue(pValue);
  }

  //---------------- expressions and queries ----------------

  public static class PropertyExpression implements QueryExpression {
    final QueryExpression mParent;
    final String mPath;
    public PropertyExpression(QueryExpression pParent, String pPath) { mParent = pParent; mPath = pPath; }
    public Object evaluate(RepositoryItem pItem) throws RepositoryException {
      Object root = mParent == null ? pItem : mParent.evaluate(pItem);
      return resolvePath(root, mPath);
    }
    public String getPropertyName() { return mPath; }
    public String toString() { return mPath; }
  }

  public static class ConstantExpression implements QueryExpression {
    final Object mValue;
    public ConstantExpression(Object pValue) { mValue = pValue; }
    public Object evaluate(RepositoryItem pItem) { return mValue; }
    public Object getValue() { return mValue; }
    public String toString() { return String.valueOf(mValue); }
  }

  public QueryExpression createPropertyQueryExpression(String pPropertyName) {
    return new PropertyExpression(null, pPropertyName);
  }

  public QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName) {
    return new PropertyExpression(pParent, pPropertyName);
  }

  public QueryExpression createConstantQueryExpression(Object pValue) {
    return new ConstantExpression(pValue);
  }

  public Query createComparisonQuery(final QueryExpression pLeft, final QueryExpression pRight, final int pOperator) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          return compare(pLeft.evaluate(pItem), queryValue(pItem, pLeft, pRight.evaluate(pItem)), pOperator);
        }
      };
  }

  public Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperator) {
    return createPatternMatchQuery(pProperty, pPattern, pOperator, false);
  }

  public Query createPatternMatchQuery(final QueryExpression pProperty, final QueryExpression pPattern,
                                       final int pOperator, final boolean pIgnoreCase) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          Object pattern = pPattern.evaluate(pItem);
          if (pattern == null)
            return false;
          String p = pIgnoreCase ? pattern.toString().toLowerCase() : pattern.toString();
          for (Object value : elements(pProperty.evaluate(pItem))) {
            if (value == null)
              continue;
            String v = pIgnoreCase ? value.toString().toLowerCase() : value.toString();
            if ((pOperator == STARTS_WITH && v.startsWith(p)) || (pOperator == ENDS_WITH && v.endsWith(p))
                || (pOperator == CONTAINS && v.contains(p)))
              return true;
          }
          return false;
        }
      };
  }

  public Query createAndQuery(final Query[] pQueries) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          for (Query q : pQueries)
            if (!q.matches(pItem))
              return false;
          return true;
        }
      };
  }

  public Query createOrQuery(final Query[] pQueries) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          for (Query q : pQueries)
            if (q.matches(pItem))
              return true;
          return false;
        }
      };
  }

  public Query createNotQuery(final Query pQuery) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          return !pQuery.matches(pItem);
        }
      };
  }

  public Query createIncludesQuery(final QueryExpression pCollection, final QueryExpression pValue) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          return includes(pCollection.evaluate(pItem), pValue.evaluate(pItem));
        }
      };
  }

  public Query createIncludesAnyQuery(final QueryExpression pCollection, final QueryExpression pValues) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          Object collection = pCollection.evaluate(pItem);
          for (Object value : elements(pValues.evaluate(pItem)))
            if (includes(collection, value))
              return true;
          return false;
        }
      };
  }

  public Query createIncludesItemQuery(final QueryExpression pCollection, final Query pItemQuery) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          for (Object element : elements(pCollection.evaluate(pItem)))
            if (element instanceof RepositoryItem && pItemQuery.matches((RepositoryItem)element))
              return true;
          return false;
        }
      };
  }

  public Query createIsNullQuery(final QueryExpression pProperty) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          Object value = pProperty.evaluate(pItem);
          return value == null || (isMultiValued(value) && elements(value).isEmpty());
        }
      };
  }

  public Query createIdMatchingQuery(String[] pIds) {
    final Set<String> ids = new HashSet<String>(Arrays.asList(pIds));
    return new Query() {
        public boolean matches(RepositoryItem pItem) {
          return ids.contains(pItem.getRepositoryId());
        }
      };
  }

  public Query createUnconstrainedQuery() {
    return new Query() {
        public boolean matches(RepositoryItem pItem) {
          return true;
        }
      };
  }
}
