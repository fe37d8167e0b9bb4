package atg.epub.servlet;

import java.util.Collection;

/**
 * Filter Search results
 */

public interface SearchFilter {
  /**
   * Implementations return a new Collection holding only members of the given results.
   */
  static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/SearchFilter.java#3 $$Change: 1174377 $";

  /**
   * Return a new Collection that contains a subset of the given search results.  
   */

  public Collection filterSearchResults (Collection pSearchResults);
}
