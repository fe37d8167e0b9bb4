/*
 * Blocks purging while processes tied to projects checked in at or before the cutoff match the
 * status filter below. It runs a SQL pass-through query against the process view of the publishing
 * repository. Every matching process is named in one error.
 */
package atg.epub.purge;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.query.Builder;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Validates whether there are any active processes in the time range indicated as to be purged.
 */
public class IncompleteProcessesPrevalidation implements Prevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/IncompleteProcessesPrevalidation.java#3 $$Change: 1174377 $";

  /**
   * Validation method.
   */
  public PrevalidationResult validate(long pTimestamp)
  {
    PrevalidationResultImpl result = new PrevalidationResultImpl(this);
    try
    {
      GSARepository rep = (GSARepository)PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();

      // The first select returns processes whose status is not 4 and whose project has status 1.
      // The second returns every process whose project status is not 1. Both require a checked-in
      // project with checkin_date at or before the cutoff.
      String query =
        "SELECT t1.process_id FROM epub_process t1, epub_project t2 "
            + "WHERE (NOT t1.status"
            + " = 4) AND (t2.status"
            + " = 1) AND t2.checked_in"
            + " = 1 AND t2.checkin_date"
            + " <= ? AND t1."
            + "project = t2."
            + "project_id";
      // UNION removes duplicate process ids, so a process matched by both selects is listed once.
      query += " UNION ";
      query +=
        "SELECT t3.process_id FROM epub_process t3, epub_project t4 "
            + "WHERE (NOT t4.status"
            + " = 1) AND t4.checked_in"
            + " = 1 AND t4.checkin_date"
            + " <= ? AND t3."
            + "project = t4."
            + "project_id";

      RepositoryView view = rep.getView("process");
      // The two placeholders are bound in the order the ? marks appear, and both get the same
      // cutoff. Results come back as items of the process view.
      RepositoryItem[] items = view.executeQuery(((Builder)view.getQueryBuilder()).createSqlPassthroughQuery(query,
                                                                                                            new Object[] {
                                                                                                              new Timestamp(pTimestamp),
                                                                                                              new Timestamp(pTimestamp)}));

      // A null or empty result means the check passed. Otherwise the single error gets one
      // argument joining pieces such as "Name(id: 42) ", built from each item's displayName and
      // repository id.
      if (items != null && items.length > 0)
      {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < items.length; i++)
        {
          buf.append(items[i].getPropertyValue("displayName"));
          buf.append("(id: ");
          buf.append(items[i].getRepositoryId());
          buf.append(") ");
        }
        result.addError(MessageConstants.RESOURCE_NAME,
                        MessageConstants.ERR_ACTIVE_PROCESSES_EXIST,
                        new String[] {
                          buf.toString()
                        },
                        null);
      }
    } catch (RepositoryException ex)
    {
      // Both catch blocks do the same thing: the failure is kept as the validation exception and
      // not thrown.
      result.setValidationException(new ValidationException(ex));
    } catch (Throwable ex)
    {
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
    ResourceBundle bundle =
      ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils
      .getMsgResource(MessageConstants.MSG_ACTIVE_PROCESSES_VALIDATION,
                      null,
                      bundle,
                      null);
  }

  /**
   * @see atg.epub.purge.Prevalidation#getName(Locale)
   */
  public String getName(Locale pLocale)
  {
    ResourceBundle bundle =
      ResourceUtils.getBundle(MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(MessageConstants.MSG_ACTIVE_PROCESSES_VALIDATION_NAME,
                                        null,
                                        bundle,
                                        null);
  }
}
