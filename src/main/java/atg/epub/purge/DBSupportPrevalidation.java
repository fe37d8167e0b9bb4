/*
 * Rejects purging when the publishing repository or any versioned repository runs on a Solid or
 * MySQL database. Each repository is unwrapped from its secured wrapper if needed, and only
 * GSARepository instances are tested by database name. The first unsupported repository found ends
 * the check with one error naming it.
 */
package atg.epub.purge;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Repository;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Validates if the database/DBMS supports purging. Solid and MySQL databases are not 
 * supported.
 */
public class DBSupportPrevalidation implements Prevalidation
{
  public static String     CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/DBSupportPrevalidation.java#3 $$Change: 1174377 $";

  /**
   * Validation method.
   */
  public PrevalidationResult validate(long pTimestamp)
  {
    PrevalidationResultImpl result = new PrevalidationResultImpl(this);
    try
    {
      GSARepository pubRep = (GSARepository)PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
      // Collecting into a set means the publishing repository is checked only once, even if it is
      // also among the versioned repositories.
      Set reps = PublishingConfiguration.getPublishingConfiguration().getVersionManager().getVersionedRepositoriesSet();
      // make a modifiable copy
      reps = new HashSet(reps);
      reps.add(pubRep);
      
      for ( Iterator repIter = reps.iterator(); repIter.hasNext(); )
      {
        // Only one level of secured wrapping is removed. Anything that is still not a
        // GSARepository after that is skipped without an error.
        Repository rep = (Repository)repIter.next();
        // unwrap the secured repository
        if ( rep instanceof GenericSecuredRepository )
          rep = ((GenericSecuredRepository)rep).getRepository();
        if ( rep instanceof GSARepository )
        {
          GSARepository gsa = (GSARepository)rep;
          // The check stops at the first unsupported repository, so at most one error is reported.
          // HashSet order is not fixed, so when several repositories are unsupported, which one is
          // named can vary between runs.
          if ( JDBCUtils.isSolid(gsa.getDatabaseName()) )
          {
            result.addError(MessageConstants.RESOURCE_NAME,
                            MessageConstants.ERR_SOLID_NOT_SUPPORTED,
                            new String[] {
                                gsa.getAbsoluteName()
                            }, null);
            // bad db server found, return from here
            return result;
          }
          else if ( JDBCUtils.isMySQL(gsa.getDatabaseName()))
          {
            result.addError(MessageConstants.RESOURCE_NAME,
                            MessageConstants.ERR_MYSQL_NOT_SUPPORTED,
                            new String[] {
                                gsa.getAbsoluteName()
                            }, null);
            // bad db server found, return from here
            return result;
          }
        }
      }
    }
    catch (Throwable ex )
    {
      // A failure here, such as no publishing configuration, is recorded as the validation
      // exception instead of being thrown.
      result.setValidationException(new ValidationException(ex));
    }

    return result;
  }


  /**
   * @see atg.epub.purge.Prevalidation#getDescription(Locale)
   */
  public String getDescription(Locale pLocale)
  {
    // Uses the purge resource bundle for the given locale, with no message arguments.
    ResourceBundle bundle = ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME,
                                                     pLocale);
    return ResourceUtils.getMsgResource(MessageConstants.MSG_SUPPORTED_DB_VALIDATION,
                                        null,
                                        bundle,
                                        null);
  }


  /**
   * @see atg.epub.purge.Prevalidation#getName(Locale)
   */
  public String getName(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME,
                                                     pLocale);
    return ResourceUtils.getMsgResource(MessageConstants.MSG_SUPPORTED_DB_VALIDATION_NAME,
                                        null,
                                        bundle,
                                        null);
  }
}
