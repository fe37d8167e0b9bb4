package atg.epub.servlet;

import atg.adapter.secure.SecuredVersionRepositoryUtils;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This servlet sets the SecuredVersionRepositories' check security flag.  On
 * each incoming request it checks if the current user has a non-transient
 * profile.  If yes the security check flag is set for the duration of the
 * request.
 */
public class PublishingSecurityServlet 
  extends InsertableServletImpl
{

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/PublishingSecurityServlet.java#3 $$Change: 1174377 $";

  //-------------------------------------

  /**
   * This service method calls <code>SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck()</code>
   * if the current user has a profile
   */
  public void service (DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
       throws IOException, ServletException {

    RepositoryItem user = ServletUtil.getCurrentUserProfile();        
    // Security checks are enabled only for a profile that is both non-null and non-transient.
    // Requests with no profile or a transient one pass through without checks.
    if (null != user && !user.isTransient()) {
      SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
    }

    try {
      passRequest(pRequest, pResponse);
    } finally {
        // This repeats the entry condition so that disable pairs with enable. Because it sits in
        // the finally block, it runs even when the pipeline throws, and the flag does not outlast
        // this request.
        if (null != user && !user.isTransient()) {
          SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();
        }
    }        
  }

}
