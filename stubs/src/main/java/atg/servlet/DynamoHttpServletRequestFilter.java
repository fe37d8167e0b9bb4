// Stand-in for the host platform's DynamoHttpServletRequestFilter: decides whether a request is accepted.
package atg.servlet;

public interface DynamoHttpServletRequestFilter {
  public boolean accept(DynamoHttpServletRequest pRequest);
}
