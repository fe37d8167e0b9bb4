// Stand-in for the host platform's RqlStatement: parses the query language subset the project writes
// (comparisons with ?n parameters and literals, AND/OR/NOT, INCLUDES [ANY|ALL], IS [NOT] NULL, STARTS WITH/ENDS WITH/CONTAINS,
// ALL, dotted and map-key paths, ORDER BY with ?n, ASC/DESC, CASE IGNORECASE, RANGE start+count) and evaluates it in memory.
package atg.repository.rql;

import atg.repository.InMemoryQueryBuilder;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.RepositoryViewImpl;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Parses the whole statement once, in the constructor, into a tree of nodes plus sort orders and
 * an optional range. Each execution then tests every item of the view against that tree in memory,
 * unlike the platform, which turns the statement into a query for the repository to run.
 */
public class RqlStatement {
  private final String mText;
  private final Node mWhere;
  private final List<Order> mOrder = new ArrayList<Order>();
  private Operand mRangeStart;
  private Operand mRangeCount;

  // tokens
  private final List<String> mTokens = new ArrayList<String>();
  private int mPos;

  private RqlStatement(String pText) throws RepositoryException {
    mText = pText;
    tokenize(pText);
    mWhere = parseOr();
    if (peekIs("ORDER")) {
      next();
      expect("BY");
      do {
        Order order = new Order();
        order.mOperand = parseOperand();
        while (true) {
          if (peekIs("ASC")) { next(); order.mDescending = false; }
          else if (peekIs("DESC")) { next(); order.mDescending = true; }
          else if (peekIs("SORT")) { next(); }
          else if (peekIs("CASE")) { next(); expect("IGNORECASE"); order.mIgnoreCase = true; }
          else break;
        }
        mOrder.add(order);
      } while (peekIs(",") && next() != null);
    }
    if (peekIs("RANGE")) {
      next();
      if (!peekIs("+"))
        mRangeStart = parseOperand();
      if (peekIs("+")) {
        next();
        mRangeCount = parseOperand();
      }
    }
    if (mPos < mTokens.size())
      throw error("unexpected " + mTokens.get(mPos));
  }

  public static RqlStatement parseRqlStatement(String pText) throws RepositoryException {
    return new RqlStatement(pText);
  }

  /**
   * pCache is ignored, and every call parses the text anew, whereas the platform can keep parsed
   * statements in a cache when asked to.
   */
  public static RqlStatement parseRqlStatement(String pText, boolean pCache) throws RepositoryException {
    return new RqlStatement(pText);
  }

  public String getQueryText() { return mText; }

  public String toString() { return mText; }

  /** The matches, ordered and cut to the range, or null when there are none. */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParams) throws RepositoryException {
    List<RepositoryItem> matches = matches(pView, pParams);
    int start = mRangeStart == null ? 0 : intValue(mRangeStart.value(null, pParams));
    int count = mRangeCount == null ? -1 : intValue(mRangeCount.value(null, pParams));
    start = Math.max(0, start);
    int end = count < 0 ? matches.size() : (int)Math.min((long)start + count, matches.size());
    if (start >= end)
      return null;
    List<RepositoryItem> part = matches.subList(start, end);
    return part.toArray(new RepositoryItem[part.size()]);
  }

  /** The number of matches (a RANGE is not applied). */
  public int executeCountQuery(RepositoryView pView, Object[] pParams) throws RepositoryException {
    return matches(pView, pParams).size();
  }

  /** The condition with its parameters bound, as a query of the view's builder. */
  public Query getQuery(final Object[] pParams) {
    return new Query() {
        public boolean matches(RepositoryItem pItem) throws RepositoryException {
          return mWhere.matches(pItem, pParams);
        }
      };
  }

  private List<RepositoryItem> matches(RepositoryView pView, Object[] pParams) throws RepositoryException {
    // Only views of the in-memory repository are accepted here, while the platform's statement
    // runs against any repository view through that view's query builder.
    if (!(pView instanceof RepositoryViewImpl))
      throw new RepositoryException("Not a view of the in-memory repository: " + pView);
    SortDirectives sort = new SortDirectives();
    for (Order order : mOrder) {
      Object names = order.mOperand instanceof Path ? ((Path)order.mOperand).mPath : order.mOperand.value(null, pParams);
      if (names == null)
        continue;
      for (String name : names.toString().split(",")) {
        String[] words = name.trim().split("\\s+");
        if (words[0].length() == 0)
          continue;
        boolean desc = order.mDescending || (words.length > 1 && words[1].equalsIgnoreCase("desc"));
        sort.addDirective(new SortDirective(words[0], desc ? SortDirective.DIR_DESCENDING : SortDirective.DIR_ASCENDING,
                                            !order.mIgnoreCase));
      }
    }
    return ((RepositoryViewImpl)pView).findMatches(getQuery(pParams), sort);
  }

  private static int intValue(Object pValue) throws RepositoryException {
    if (pValue instanceof Number)
      return ((Number)pValue).intValue();
    try {
      return Integer.parseInt(String.valueOf(pValue).trim());
    }
    catch (NumberFormatException exc) {
      throw new RepositoryException("Not a number in RANGE: " + pValue);
    }
  }

  //---------------- tree ----------------

  interface Node {
    boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException;
  }

  interface Operand {
    Object value(RepositoryItem pItem, Object[] pParams) throws RepositoryException;
  }

  static class Param implements Operand {
    final int mIndex;
    Param(int pIndex) { mIndex = pIndex; }
    public Object value(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
      if (pParams == null || mIndex >= pParams.length)
        throw new RepositoryException("No value for parameter ?" + mIndex);
      return pParams[mIndex];
    }
  }

  static class Literal implements Operand {
    final Object mValue;
    Literal(Object pValue) { mValue = pValue; }
    public Object value(RepositoryItem pItem, Object[] pParams) { return mValue; }
  }

  static class Path implements Operand {
    final String mPath;
    Path(String pPath) { mPath = pPath; }
    public Object value(RepositoryItem pItem, Object[] pParams) {
      return pItem == null ? null : InMemoryQueryBuilder.resolvePath(pItem, mPath);
    }
  }

  static class Order {
    Operand mOperand;
    boolean mDescending;
    boolean mIgnoreCase;
  }

  private static Object queryValue(RepositoryItem pItem, Path pPath, Object pValue) {
    return InMemoryQueryBuilder.queryValue(pItem, new InMemoryQueryBuilder.PropertyExpression(null, pPath.mPath), pValue);
  }

  //---------------- parser ----------------

  private Node parseOr() throws RepositoryException {
    final List<Node> nodes = new ArrayList<Node>();
    nodes.add(parseAnd());
    while (peekIs("OR")) {
      next();
      nodes.add(parseAnd());
    }
    if (nodes.size() == 1)
      return nodes.get(0);
    return new Node() {
        public boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
          for (Node n : nodes)
            if (n.matches(pItem, pParams))
              return true;
          return false;
        }
      };
  }

  private Node parseAnd() throws RepositoryException {
    final List<Node> nodes = new ArrayList<Node>();
    nodes.add(parseNot());
    while (peekIs("AND")) {
      next();
      nodes.add(parseNot());
    }
    if (nodes.size() == 1)
      return nodes.get(0);
    return new Node() {
        public boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
          for (Node n : nodes)
            if (!n.matches(pItem, pParams))
              return false;
          return true;
        }
      };
  }

  private Node parseNot() throws RepositoryException {
    if (peekIs("NOT")) {
      next();
      final Node inner = parseNot();
      return new Node() {
          public boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
            return !inner.matches(pItem, pParams);
          }
        };
    }
    return parsePrimary();
  }

  private Node parsePrimary() throws RepositoryException {
    if (peekIs("(")) {
      next();
      Node inner = parseOr();
      expect(")");
      return inner;
    }
    if (peekIs("ALL")) {
      next();
      return new Node() {
          public boolean matches(RepositoryItem pItem, Object[] pParams) { return true; }
        };
    }
    if (peekIs("ID") && mPos + 1 < mTokens.size() && mTokens.get(mPos + 1).equalsIgnoreCase("IN")) {
      next();
      next();
      final Operand ids = parseOperand();
      return new Node() {
          public boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
            return InMemoryQueryBuilder.includes(ids.value(pItem, pParams), pItem.getRepositoryId());
          }
        };
    }
    String token = next();
    if (token == null || !isIdentifier(token))
      throw error("property expected, found " + token);
    final Path path = new Path(token);
    if (peekIs("IS")) {
      next();
      final boolean not = peekIs("NOT");
      if (not)
        next();
      expect("NULL");
      return new Node() {
          public boolean matches(RepositoryItem pItem, Object[] pParams) {
            Object v = path.value(pItem, pParams);
            boolean isNull = v == null
              || (InMemoryQueryBuilder.isMultiValued(v) && InMemoryQueryBuilder.elements(v).isEmpty());
            return not ? !isNull : isNull;
          }
        };
    }
    if (peekIs("INCLUDES")) {
      next();
      final int mode = peekIs("ANY") ? 1 : peekIs("ALL") ? 2 : 0;
      if (mode != 0)
        next();
      final Operand value = parseOperand();
      return new Node() {
          public boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
            Object collection = path.value(pItem, pParams);
            Object v = value.value(pItem, pParams);
            if (mode == 0)
              return InMemoryQueryBuilder.includes(collection, v);
            Collection values = InMemoryQueryBuilder.elements(v);
            for (Object each : values) {
              boolean in = InMemoryQueryBuilder.includes(collection, each);
              if (mode == 1 && in)
                return true;
              if (mode == 2 && !in)
                return false;
            }
            return mode == 2;
          }
        };
    }
    final int pattern = peekIs("STARTS") ? QueryBuilder.STARTS_WITH : peekIs("ENDS") ? QueryBuilder.ENDS_WITH
      : peekIs("CONTAINS") ? QueryBuilder.CONTAINS : -1;
    if (pattern >= 0) {
      if (!next().equalsIgnoreCase("CONTAINS"))
        expect("WITH");
      final boolean ignoreCase = peekIs("IGNORECASE");
      if (ignoreCase)
        next();
      final Operand value = parseOperand();
      return new Node() {
          public boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
            return new InMemoryQueryBuilder().createPatternMatchQuery(
                new InMemoryQueryBuilder.PropertyExpression(null, path.mPath),
                new InMemoryQueryBuilder.ConstantExpression(value.value(pItem, pParams)), pattern, ignoreCase).matches(pItem);
          }
        };
    }
    String op = next();
    final int operator;
    if ("=".equals(op)) operator = QueryBuilder.EQUALS;
    else if ("!=".equals(op) || "<>".equals(op)) operator = QueryBuilder.NOT_EQUALS;
    else if ("<".equals(op)) operator = QueryBuilder.LESS_THAN;
    else if ("<=".equals(op)) operator = QueryBuilder.LESS_THAN_OR_EQUALS;
    else if (">".equals(op)) operator = QueryBuilder.GREATER_THAN;
    else if (">=".equals(op)) operator = QueryBuilder.GREATER_THAN_OR_EQUALS;
    else throw error("operator expected after " + path.mPath + ", found " + op);
    final Operand value = parseOperand();
    return new Node() {
        public boolean matches(RepositoryItem pItem, Object[] pParams) throws RepositoryException {
          Object right = queryValue(pItem, path, value.value(pItem, pParams));
          return InMemoryQueryBuilder.compare(path.value(pItem, pParams), right, operator);
        }
      };
  }

  private Operand parseOperand() throws RepositoryException {
    String token = next();
    if (token == null)
      throw error("value expected");
    if (token.startsWith("?"))
      return new Param(Integer.parseInt(token.substring(1)));
    if (token.startsWith("\""))
      return new Literal(token.substring(1));
    if (token.equals("{")) {
      List<Object> values = new ArrayList<Object>();
      while (!peekIs("}")) {
        values.add(parseOperand().value(null, null));
        if (peekIs(","))
          next();
      }
      next();
      return new Literal(values);
    }
    if (token.equalsIgnoreCase("TRUE"))
      return new Literal(Boolean.TRUE);
    if (token.equalsIgnoreCase("FALSE"))
      return new Literal(Boolean.FALSE);
    char c = token.charAt(0);
    if (Character.isDigit(c) || c == '-') {
      if (token.indexOf('.') >= 0)
        return new Literal(Double.valueOf(token));
      long l = Long.parseLong(token);
      return new Literal(l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object)Integer.valueOf((int)l) : (Object)Long.valueOf(l));
    }
    if (isIdentifier(token))
      return new Path(token);
    throw error("value expected, found " + token);
  }

  private static boolean isIdentifier(String pToken) {
    char c = pToken.charAt(0);
    return Character.isLetter(c) || c == '_' || c == '$';
  }

  //---------------- tokens ----------------

  private void tokenize(String pText) throws RepositoryException {
    int i = 0;
    int n = pText.length();
    while (i < n) {
      char c = pText.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      }
      else if (c == '"' || c == '\'') {
        StringBuilder sb = new StringBuilder("\"");
        int j = i + 1;
        while (j < n && pText.charAt(j) != c) {
          if (pText.charAt(j) == '\\' && j + 1 < n)
            j++;
          sb.append(pText.charAt(j));
          j++;
        }
        if (j >= n)
          throw error("unterminated string");
        mTokens.add(sb.toString());
        i = j + 1;
      }
      else if (c == '?') {
        int j = i + 1;
        while (j < n && Character.isDigit(pText.charAt(j)))
          j++;
        mTokens.add(pText.substring(i, j));
        i = j;
      }
      else if (c == '!' || c == '<' || c == '>' || c == '=') {
        if (i + 1 < n && (pText.charAt(i + 1) == '=' || (c == '<' && pText.charAt(i + 1) == '>'))) {
          mTokens.add(pText.substring(i, i + 2));
          i += 2;
        }
        else {
          mTokens.add(String.valueOf(c));
          i++;
        }
      }
      else if ("(),+{}".indexOf(c) >= 0) {
        mTokens.add(String.valueOf(c));
        i++;
      }
      else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(pText.charAt(i + 1)))) {
        int j = i + 1;
        while (j < n && (Character.isDigit(pText.charAt(j)) || pText.charAt(j) == '.'))
          j++;
        mTokens.add(pText.substring(i, j));
        i = j;
      }
      else if (Character.isLetter(c) || c == '_' || c == '$') {
        int j = i + 1;
        while (j < n && (Character.isLetterOrDigit(pText.charAt(j)) || "_$.:-".indexOf(pText.charAt(j)) >= 0))
          j++;
        mTokens.add(pText.substring(i, j));
        i = j;
      }
      else
        throw error("unexpected character '" + c + "'");
    }
  }

  private boolean peekIs(String pWord) {
    return mPos < mTokens.size() && mTokens.get(mPos).equalsIgnoreCase(pWord) && !mTokens.get(mPos).startsWith("\"");
  }

  private String next() {
    return mPos < mTokens.size() ? mTokens.get(mPos++) : null;
  }

  private void expect(String pWord) throws RepositoryException {
    if (!peekIs(pWord))
      throw error(pWord + " expected");
    mPos++;
  }

  private RepositoryException error(String pMessage) {
    return new RepositoryException("RQL \"" + mText + "\": " + pMessage);
  }
}
