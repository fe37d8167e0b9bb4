package atg.epub.validation;

import atg.adapter.gsa.Table;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * IterativeValidationService is used by the Validation Manager, which queries
 * the repository and then, rather than exposing the
 * RepositoryItems represent the rows of the result set, passes the data in its
 * raw form as a ResultSet to all of the iterative services. This allows services
 * to iterate over a query exactly once and perform all validation necessary for a
 * particular group the results before moving on to the next row in the query.
 *
 *
 **/
public interface IterativeValidationService extends ValidationService {

  /**
   * Revision number for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/IterativeValidationService.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // method: initialize
  //---------------------------------------------------------------------------
  
  /**
   * Initializes internal structures used by execute(). This method will be 
   * called by the ValidationManager before it begins iterating over the results
   * of the repository query. 
   *
   * @param pHandler  the error handler to output any necessary
   * @return boolean  an indication of whether the service was able to initialize
   */
  public boolean initialize(ErrorHandler pHandler);

  //---------------------------------------------------------------------------
  // method: execute
  //---------------------------------------------------------------------------
  
  /**
   * Executes the Validator based on the result set passed in to the method.
   *
   * @param pResultSet  the ResultSet of the query
   * @param pTable      the Table that was queried
   * @param pConnection the Connection that was used to query
   * @param pHandler    the error handler to output any necessary
   */
  public void execute(ResultSet pResultSet, Table pTable, Connection pConnection, ErrorHandler pHandler);
}
