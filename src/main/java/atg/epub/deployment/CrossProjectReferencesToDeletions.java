package atg.epub.deployment;

import atg.nucleus.GenericService;

import javax.servlet.Servlet;

/**
 * Nucleus service whose shown behaviour is its admin page listing cross-project references to
 * deleted assets.
 */
public class CrossProjectReferencesToDeletions extends GenericService {

	/** Class version string **/
	public static String CLASS_VERSION =
			"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/deployment/CrossProjectReferencesToDeletions.java#3 $$Change: 1174377 $";

	
	/**
   * Creates the admin servlet for this service, which lists the
   * cross-project references to deleted assets.
   *
   * @return An admin servlet
   */
  protected Servlet createAdminServlet() {
    return new CrossProjectReferencesServiceAdminServlet(this, getNucleus());
  }

}
