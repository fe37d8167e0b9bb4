// Stand-in for the host platform's SubstituterUtils: the page-fragment substituters registered on a request.
package atg.servlet;

import java.util.ArrayList;
import java.util.List;

public class SubstituterUtils {
  static final String ATTRIBUTE = "atg.servlet.pageFragmentSubstituters";

  @SuppressWarnings("unchecked")
  public static List<PageFragmentSubstituter> getPageFragmentSubstituters(DynamoHttpServletRequest pRequest) {
    List<PageFragmentSubstituter> list = (List<PageFragmentSubstituter>) pRequest.getAttribute(ATTRIBUTE);
    if (list == null) {
      list = new ArrayList<PageFragmentSubstituter>();
      pRequest.setAttribute(ATTRIBUTE, list);
    }
    return list;
  }

  /** Registers a substituter for the request; pFirst puts it before those already registered. */
  public static void addPageFragmentSubstituter(DynamoHttpServletRequest pRequest, PageFragmentSubstituter pSubstituter,
                                                boolean pFirst) {
    List<PageFragmentSubstituter> list = getPageFragmentSubstituters(pRequest);
    if (pFirst) list.add(0, pSubstituter); else list.add(pSubstituter);
  }

  public static void removePageFragmentSubstituter(DynamoHttpServletRequest pRequest, PageFragmentSubstituter pSubstituter) {
    getPageFragmentSubstituters(pRequest).remove(pSubstituter);
  }
}
