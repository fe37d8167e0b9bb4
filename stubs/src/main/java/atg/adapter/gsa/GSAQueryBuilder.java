// Stand-in for the host platform's GSA query builder: in-memory queries, and SQL passthrough queries of the subset
// "SELECT cols FROM type [WHERE col op value AND ...]", where a value is a number, a 'string', ?, or
// "(SELECT MAX(col)|MIN(col) FROM type [WHERE ...])"; tables are item types and columns are properties.
package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.repository.InMemoryQueryBuilder;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GSAQueryBuilder extends InMemoryQueryBuilder implements Builder {
  private final RepositoryImpl mRepository;

  public GSAQueryBuilder(RepositoryImpl pRepository) {
    mRepository = pRepository;
  }

  private static final Pattern SELECT = Pattern.compile(
      "(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.*))?\\s*");
  private static final Pattern TERM = Pattern.compile(
      "(?is)\\s*(\\w+)\\s*(<=|>=|<>|!=|=|<|>)\\s*(\\(.*\\)|'[^']*'|\\?|-?[0-9.]+)\\s*");

  public Query createSqlPassthroughQuery(final String pSql, final Object[] pParams) throws RepositoryException {
    final Condition where = parse(pSql, new int[] { 0 }, pParams);
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          return where.holds(pItem);
        }
      };
  }

  interface Condition {
    boolean holds(RepositoryItem pItem) throws RepositoryException;
  }

  private Condition parse(String pSql, int[] pParamIndex, Object[] pParams) throws RepositoryException {
    Matcher m = SELECT.matcher(pSql);
    if (!m.matches())
      throw new RepositoryException("Unsupported SQL: " + pSql);
    final String type = m.group(2);
    final List<Condition> terms = new ArrayList<Condition>();
    if (m.group(3) != null) {
      for (String term : splitAnd(m.group(3))) {
        Matcher t = TERM.matcher(term);
        if (!t.matches())
          throw new RepositoryException("Unsupported SQL condition: " + term);
        final String column = t.group(1);
        final int op = operator(t.group(2));
        String rhs = t.group(3).trim();
        final Object value;
        final String[] aggregate = new String[2];
        final Condition[] sub = new Condition[1];
        final String[] subType = new String[1];
        if (rhs.startsWith("(")) {
          String inner = rhs.substring(1, rhs.length() - 1).trim();
          Matcher a = Pattern.compile("(?is)SELECT\\s+(MAX|MIN)\\s*\\(\\s*(\\w+)\\s*\\)\\s+FROM\\s+(\\w+)(.*)").matcher(inner);
          if (!a.matches())
            throw new RepositoryException("Unsupported SQL subquery: " + inner);
          aggregate[0] = a.group(1).toUpperCase();
          aggregate[1] = a.group(2);
          subType[0] = a.group(3);
          sub[0] = parse("SELECT x FROM " + a.group(3) + a.group(4), pParamIndex, pParams);
          value = null;
        }
        else if (rhs.equals("?"))
          value = pParams[pParamIndex[0]++];
        else if (rhs.startsWith("'"))
          value = rhs.substring(1, rhs.length() - 1);
        else
          value = rhs.indexOf('.') >= 0 ? (Object)Double.valueOf(rhs) : (Object)Long.valueOf(rhs);
        terms.add(new Condition() {
            public boolean holds(RepositoryItem pItem) throws RepositoryException {
              Object right = value;
              if (sub[0] != null) {
                right = null;
                for (RepositoryItem other : items(subType[0])) {
                  if (!sub[0].holds(other))
                    continue;
                  Object v = other.getPropertyValue(aggregate[1]);
                  if (v != null && (right == null || (aggregate[0].equals("MAX") ? compareValues(v, right) > 0
                                                                              : compareValues(v, right) < 0)))
                    right = v;
                }
                if (right == null)
                  return false;
              }
              return compare(pItem.getPropertyValue(column), right, op);
            }
          });
      }
    }
    return new Condition() {
        public boolean holds(RepositoryItem pItem) throws RepositoryException {
          if (!(pItem.getItemDescriptor() instanceof ItemDescriptorImpl)
              || !((ItemDescriptorImpl)pItem.getItemDescriptor()).isTypeOf(type))
            return false;
          for (Condition c : terms)
            if (!c.holds(pItem))
              return false;
          return true;
        }
      };
  }

  private List<RepositoryItem> items(String pType) throws RepositoryException {
    return mRepository.getItemsOfType((ItemDescriptorImpl)mRepository.getItemDescriptor(pType));
  }

  /** Splits at top-level ANDs (not inside parentheses). */
  private static List<String> splitAnd(String pWhere) {
    List<String> parts = new ArrayList<String>();
    int depth = 0;
    int start = 0;
    String upper = pWhere.toUpperCase();
    for (int i = 0; i < pWhere.length(); i++) {
      char c = pWhere.charAt(i);
      if (c == '(') depth++;
      else if (c == ')') depth--;
      else if (depth == 0 && upper.startsWith("AND", i) && i > 0 && Character.isWhitespace(pWhere.charAt(i - 1))
               && i + 3 < pWhere.length() && Character.isWhitespace(pWhere.charAt(i + 3))) {
        parts.add(pWhere.substring(start, i));
        start = i + 3;
      }
    }
    parts.add(pWhere.substring(start));
    return parts;
  }

  private static int operator(String pOp) {
    if (pOp.equals("=")) return QueryBuilder.EQUALS;
    if (pOp.equals("<>") || pOp.equals("!=")) return QueryBuilder.NOT_EQUALS;
    if (pOp.equals("<")) return QueryBuilder.LESS_THAN;
    if (pOp.equals(">")) return QueryBuilder.GREATER_THAN;
    if (pOp.equals("<=")) return QueryBuilder.LESS_THAN_OR_EQUALS;
    return QueryBuilder.GREATER_THAN_OR_EQUALS;
  }
}
