// Stand-in for the host platform's PageFragmentSubstituter: maps a page path to the path served instead.
package atg.servlet;

import javax.servlet.ServletException;

public interface PageFragmentSubstituter {
  public String performPageSubstitution(DynamoHttpServletRequest pRequest, String pPath, String pContextRoot)
    throws ServletException;
}
