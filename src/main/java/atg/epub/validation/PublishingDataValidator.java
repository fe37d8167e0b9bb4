package atg.epub.validation;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.Table;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.UnsupportedFeatureException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.versionmanager.VersionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * This service executes validation routines against the data of versioned repositories.
 * Validation configuration consists of lists of singleton and iterative services.
 * Iterative services are executed against every row in every table of each versioned item descriptor.
 * Singleton services are executed once each and can do any validation procedure that does not have
 * to be repeated for every record.
 **/

public class PublishingDataValidator extends GenericService implements Schedulable, ErrorHandler {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/PublishingDataValidator.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------- resource bundle

  /**
   * Resource bundle name
   */
  static final String  RESOURCE_BUNDLE_NAME                    = "atg.epub.validation.Resources";
  /**
   * Resource bundle
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  /** Name used for performance monitoring */
  static final String PUBLISHING_VALIDATOR = "Publishing Data Validator";

  //------------------------------------
  /**
   * Id of the scheduled validation job, -1 if none is scheduled
   **/
  private int        mJobId         = -1;

  //-------------------------------------
  /** 
   * Stop running flag
   */
  private boolean    mStopRunning   = false;
  //-------------------------------------

  /**
   * Number of assets stored in repositories processed by this service
   */
  private long       mTotalAssets   = 0;
  //------------------------------------
  /**
   * Number of versions stored in repositories processed by this service
   */
  private long       mTotalVersions = 0;
  //------------------------------------
  /**
   * Start time
   */
  private long       mStartTime     = 0;
  //------------------------------------
  /**
   * Execution time
   */
  private long       mTotalTime     = 0;
  //------------------------------------
  /**
   * The array of validation services that execute against every item in the database
   */
  private IterativeValidationService[] mIterativeValidationServices = null;
  /**
   * Get array of iterative validation services
   *
   * @return array of iterative validation services
   */
  public IterativeValidationService[] getIterativeValidationServices()
  {
    // Returning an empty array instead of null lets callers loop without a null check.
    if(mIterativeValidationServices == null){
      return new IterativeValidationService[0];
    }

    return mIterativeValidationServices;
  }

  /**
   * Set array of iterative validation services that execute against every item in the database
   *
   * @param pServices array of iterative validation services
   */
  public void setIterativeValidationServices(IterativeValidationService[] pServices)
  {
    mIterativeValidationServices = pServices;
  }

  private SingletonValidationService[] mSingletonValidationServices = null;

  /**
   * Get array of singleton validation services
   *
   * @return array of singleton validation services
   */
  public SingletonValidationService[] getSingletonValidationServices()

  {
    // Returning an empty array instead of null lets callers loop without a null check.
    if(mSingletonValidationServices == null){
      return new SingletonValidationService[0];
    }

    return mSingletonValidationServices;
  }

  /* 
   * Set array of singleton validation services
   *
   * @param pServices array of singleton validation services
   */

  public void setSingletonValidationServices(SingletonValidationService[] pServices)
  {
    mSingletonValidationServices = pServices;
  }

  /**
   * Errors resulting from execution of singleton validation services
   */
  private List mSingletonErrors = new Vector(25);
  /**
   * Get singleton validation errors
   *
   * @return List containing ValidationError objects
   */

  public List getSingletonErrors()
  {
    return mSingletonErrors;
  }

  /**
   * Errors resulting from execution of iterative validation services, grouped by the id
   * of the item that produced them
   */
  private Map mIterativeErrors = new Hashtable(23);

  /**
   * Get iterative validation errors
   *
   * @return Map, for which key is the item id and value is List containing 
   * ValidationError objects
   */
  public Map getIterativeErrors()
  {
    return mIterativeErrors;
  }

  //-------------------------------------------------------------------- batch size

  /**
   * Number of records that will be processed at one time by every
   * iterative validation service (100 is default size)
   */
  private int mBatchSize = 100;
  /**
   * Get batch size
   *
   * @return batch size
   */
  public int getBatchSize()
  {
    return mBatchSize;
  }

  /**
   * Set batch size
   *
   * @param pBatchSize batch size
   */
  public void setBatchSize(int pBatchSize)
  {
    mBatchSize = pBatchSize;
  }

  /**
   * Output produced by this service.
   */
  private List mOutput = new ArrayList(25);
  /**
   * Get List containing output produced by this service
   * 
   * @return List of strings
   */
  public List getOutput()
  {
    return mOutput;
  }

  //------------------------------------------------------------ schedule

  /**
   * Schedule
   */
  private Schedule     mSchedule     = null;
  //------------------------------------------------------------
  // property: Schedule
  /**
   * Get schedule
   * 
   * @return schedule object
   */
  public Schedule getSchedule()
  {
    return mSchedule;
  }
  //------------------------------------------------------------
  /**
   * Set schedule
   * 
   * @param schedule schedule object
   */
  public void setSchedule(Schedule schedule){
    mSchedule = schedule;
  }

  //------------------------------------------------------------

  /**
   * Scheduler
   */
  private Scheduler    mScheduler    = null;
  //------------------------------------------------------------
  // property: Scheduler
  /**
   * Get scheduler
   * 
   * @return scheduler object
   */
  public Scheduler getScheduler()
  {
    return mScheduler;
  }
  //------------------------------------------------------------
  /**
   * Set scheduler
   * 
   * @param pScheduler scheduler object
   */
  public void setScheduler(Scheduler pScheduler){
    mScheduler = pScheduler;
  }
  //------------------------------------------------------------

  /**
   * Log file name
   */
  private String mLogFileName = null;
  //------------------------------------------------------------
  // property: LogFileName
  /** Set log file name
   *
   * @param pLogFileName name of the log file
   **/
  public void setLogFileName(String pLogFileName)
  {
    mLogFileName = pLogFileName;
  }


  /**
   * Set log file path
   *
   * @param pLogFilePath path to the log file
   **/
  public void setLogFilePath(File pLogFilePath)
  {
    mLogFilePath = pLogFilePath;
  }
  
  //------------------------------------------------------------

  /**
   * Path to the log file
   */
  private File  mLogFilePath = null;

  /**
   * Get log file name
   *
   * @return name of the log file
   **/
  public String  getLogFileName(){
    return mLogFileName;
  }

  //------------------------------------------------------------
  /**
   * Get log file path
   *
   * @return path of the log file
   **/
  public File  getLogFilePath(){
    return mLogFilePath;
  }
  
  /**
   * Starting this service is not supported
   */
  public void doStartService()
    throws ServiceException
  {
    // Any attempt to start this component as a regular service fails. Validation runs only through
    // the scheduled job.
    throw new ServiceException(new UnsupportedFeatureException());
  }
  //------------------------------------------------------------
  /**
   * Validate publishing data by scheduling a validation job,
   * unless one is already scheduled.
   */

  public void validatePublishingData()
  {
    // At most one validation job is scheduled at a time. mJobId stays set until
    // performScheduledTask finishes a run.
    synchronized(this) {
      if(mJobId != -1){
        return;
      }

    Scheduler scheduler = getScheduler();
    ScheduledJob job = new ScheduledJob(ResourceUtils.getMsgResource("validationJobName",
                                                                      RESOURCE_BUNDLE_NAME, 
                                                                      sResourceBundle),
                                        ResourceUtils.getMsgResource("validationJobDesc",
                                                                     RESOURCE_BUNDLE_NAME, 
                                                                     sResourceBundle),
                                        getAbsoluteName(), getSchedule(), this, 2, true);
    // The job id is kept so performScheduledTask can remove the job once it completes.
    mJobId = scheduler.addScheduledJob(job);
    }
  }

  /**
   * Clean up output and errors and reset statistics
   */
  public void resetService()
  {
    // The lists and map are replaced, not cleared. A reference obtained earlier from getOutput or
    // the error getters keeps the old contents.
    mOutput = new ArrayList(25);
    mSingletonErrors = new ArrayList(25);
    mIterativeErrors = new HashMap(23);
    mTotalAssets   = 0;
    mTotalVersions = 0;
    mStartTime     = 0;
    mTotalTime     = 0;

    SingletonValidationService[] singletonServices = getSingletonValidationServices();

    for(int i = 0; i < singletonServices.length; i++){
      // Each validation service also drops its own state, so the next run starts fresh.
      singletonServices[i].resetService();
    }

    IterativeValidationService[] iterativeServices = getIterativeValidationServices();

    for(int i = 0; i < iterativeServices.length; i++){
      iterativeServices[i].resetService();
    }
  }

  /**
   * Loop thru the list of singleton services 
   * and execute them, logging errors and output
   */
  private void executeSingletonValidationServices()
  {
    TransactionManager tm = PublishingConfiguration.getPublishingConfiguration().getTransactionManager();
    TransactionDemarcation td = null;
    boolean exc = false;
    SingletonValidationService[] singletonServices = getSingletonValidationServices();
    
    for(int i = 0; i < singletonServices.length; i++){
      exc = false;
      getOutput().add(ResourceUtils.getMsgResource("executingSingletonService", 
                                                   RESOURCE_BUNDLE_NAME, 
                                                   sResourceBundle, 
                                                   new String[] {singletonServices[i].getValidationServiceName()}));
      // Each singleton service runs in its own transaction. If begin fails, the failure is only
      // logged and the service still runs.
      td = new TransactionDemarcation();

      try{
        td.begin(tm);
      }
      catch(TransactionDemarcationException e){
        if (isLoggingError())
          logError(e);
      }
      // Start the performance monitor 
      PerformanceMonitor.startOperation(PUBLISHING_VALIDATOR, 
                                        singletonServices[i].getValidationServiceName());

      try{
        singletonServices[i].execute(this);
      }
      catch(Exception e){
        PerformanceMonitor.cancelOperation(PUBLISHING_VALIDATOR, 
                               singletonServices[i].getValidationServiceName());
        exc = true;
        if (isLoggingError())
          logError(e);
      }
      catch(Error e) {
        PerformanceMonitor.cancelOperation(PUBLISHING_VALIDATOR, 
                               singletonServices[i].getValidationServiceName());
        exc = true;
        if (isLoggingError())
          logError(e);
      }  
      finally{        
        // cancelOperation has already closed this operation when an exception was caught, so
        // endOperation runs only on success.
        if (!exc) {  
          PerformanceMonitor.endOperation(PUBLISHING_VALIDATOR, 
                             singletonServices[i].getValidationServiceName());          
        }

        try{
          td.end();
        }
        catch(TransactionDemarcationException e){
          if (isLoggingError())
            logError(e);
        }
        // A stop request is honoured only between singleton services. The service that is running
        // is always allowed to finish.
        if(mStopRunning){
          return;
        }
      }
    }
  }

  /**
   * Execute array of iterative services against every item in the versioned repositories
   */
  private void executeIterativeValidationServices()
  {
    ResultSet result               = null;
    Statement statement            = null;
    Iterator iter                  = null;
    Iterator serviceIter           = null;
    IterativeValidationService service = null;

    VersionItemDescriptor vid      = null;
    RepositoryItemDescriptor rid   = null;
    VersionRepository vr           = null;
    DataSource ds                  = null;
    Connection c                   = null;
    int itemCount                  = 0;
    int batchCount                 = 0;
    boolean moreRecords            = true;
    boolean exc                    = false;

    VersionManager vm              = PublishingConfiguration.getPublishingConfiguration().getVersionManager();
    Set vrs                        = vm.getVersionedRepositoriesSet();
    IterativeValidationService[] iterativeServices = getIterativeValidationServices();
    List initializedServices = new ArrayList(iterativeServices.length);

    getOutput().add(ResourceUtils.getMsgResource("executingIterativeServices",
                                                 RESOURCE_BUNDLE_NAME, 
                                                 sResourceBundle));

    for(int i = 0; i < iterativeServices.length; i++){
      getOutput().add(iterativeServices[i].getValidationServiceName());
    }

    if(iterativeServices.length == 0){
      return;
    }
    
    // Try to initialize iterative services
    for(int i = 0; i < iterativeServices.length; i++){
      // A service whose initialize returns false is left out of the row loop. Its name was still
      // added to the output above.
      if(iterativeServices[i].initialize(this)){
        initializedServices.add(iterativeServices[i]);
      }
    }
        
    iter = vrs.iterator();
    while(iter.hasNext()){
      try {
        vr   = (VersionRepository)iter.next();
        ds   = vr.getDataSource();
        c    = null;
      
        try {
          // Each versioned repository uses one connection for all of its tables. If no connection
          // can be had, that repository is skipped and the next one is processed.
          c = ds.getConnection();
        }
        catch(SQLException e){
          if (isLoggingError())
            logError(e);
          continue;
        }
          
        String[] idNames = vr.getItemDescriptorNames();
          
        itemLoop:
        for (int i = 0; i < idNames.length; i++) {
          try {
            rid  = vr.getItemDescriptor(idNames[i]);
          }
          catch(RepositoryException e){
            if (isLoggingError())
              logError(e);
          }
        
          getOutput().add(ResourceUtils.getMsgResource("validatingItemDescriptor",
                                                       RESOURCE_BUNDLE_NAME, 
                                                       sResourceBundle, 
                                                       new String[] {rid.getItemDescriptorName()}));

          // Only versioned item descriptors are validated. They are also treated as GSA item
          // descriptors to reach their tables.
          if (rid instanceof VersionItemDescriptor) {
            vid = (VersionItemDescriptor)rid;
            Table[] tables  = ((GSAItemDescriptor)rid).getTables();
            Table primaryTable = null;

            for(int j = 0; j < tables.length; j++){
              if(tables[j].isPrimaryTable()) {
                primaryTable = tables[j];
                break;
              }
            }

            mTotalAssets += getTotalNumberOfAssets(primaryTable, c);
          
            mTotalVersions += getTotalNumberOfVersions(primaryTable, c);
            // Only the first table flagged as primary is used, both for the counts and as the join
            // target. The code needs an item descriptor to have a primary table before it reaches
            // this line.
            String[ ] primaryIdColumnNames = primaryTable.getIdColumnNames();
            // Query every table of the item descriptor
            tableLoop:
            for(int j = 0; j < tables.length; j++){
              getOutput().add(ResourceUtils.getMsgResource("validatingItemsInTable",
                                                           RESOURCE_BUNDLE_NAME, 
                                                           sResourceBundle, 
                                                           new String[] {tables[j].getBaseName()}));
              String[] idColumnNames = tables[j].getIdColumnNames();
              StringBuffer queryString = new StringBuffer("select * from ");

              queryString.append(tables[j].getBaseName() + " a");

              if (tables[j].isPrimaryTable()) {
                // if primary table then don't need the join
              }
              else{
                queryString.append( ", ");
                queryString.append(primaryTable.getBaseName());
                queryString.append( " b where ");

                // Id columns of this table are paired with those of the primary table by position.
                // Both tables must therefore list the same number of id columns in the same order.
                for (int k = 0; k < idColumnNames.length; k++) {
                  if (k > 0) {
                    queryString.append(" and ");
                  }
                  queryString.append("a.");
                  queryString.append(idColumnNames[k]);
                  queryString.append( "=b.");
                  queryString.append(primaryIdColumnNames[k]);
                }
              }
            
              queryString.append(" order by ");
              
              for (int k = 0; k < idColumnNames.length; k++) {
                queryString.append("a." + idColumnNames[k] + ", ");
              }

              if (tables[j].isPrimaryTable()) {
                queryString.append("a.");
              }
              else{
                queryString.append("b.");
              }

              queryString.append(vr.getAssetVersionColumnName());
              moreRecords = true;

              while (moreRecords) {
                try{
                  statement = c.createStatement();
                  result = statement.executeQuery(queryString.toString());

                  // With a batch size of 100 and batchCount 2, absolute(200) puts the cursor on
                  // row 200, so the next call to next() returns row 201. The row read just before
                  // the break that ended the last batch is never processed in that batch, so it is
                  // picked up here.
                  if (batchCount > 0) {
                    // position on the last row of the previous batch so next() returns the first new one
                    result.absolute(batchCount * getBatchSize());
                  }

                  while(result.next()) {
                    // The row that next() has just fetched is left unprocessed here. Because
                    // skipping uses batchCount * batchSize, the following batch starts with
                    // exactly this row.
                    if (itemCount >= getBatchSize()) {
                      break;
                    }

                    itemCount++;
                    // loop thru the list of iterative services
                    serviceIter = initializedServices.iterator();
            
                    while(serviceIter.hasNext()){
                      exc = false;
                      service = (IterativeValidationService)serviceIter.next();
                      // Start the performance monitor 
                      PerformanceMonitor.startOperation(PUBLISHING_VALIDATOR, 
                          service.getValidationServiceName());

                      try{
                        // Every initialized service sees the same result set row in turn. The
                        // cursor is not moved between services.
                        service.execute(result, tables[j], c, this);
                      }
                      catch(Exception e){
                        PerformanceMonitor.cancelOperation(PUBLISHING_VALIDATOR, 
                            service.getValidationServiceName());
                        exc = true;
                        if (isLoggingError())
                          logError(e);
                      }
                      catch(Error e) {
                        PerformanceMonitor.cancelOperation(PUBLISHING_VALIDATOR, 
                            service.getValidationServiceName());
                        exc = true;
                        if (isLoggingError())
                          logError(e);
                      }
                      finally{
                        if (!exc) {
                          PerformanceMonitor.endOperation(PUBLISHING_VALIDATOR, 
                              service.getValidationServiceName());  
                        }
                        if(mStopRunning){
                          break;
                        }
                      }
                    }

                    if(mStopRunning){
                      break;
                    }
                  }

                  // A short batch means the result set is used up. batchCount goes back to 0
                  // because the counter is shared by all tables and the next table must start from
                  // its first row. A table with an exact multiple of the batch size needs one more
                  // query that returns no rows.
                  if(itemCount < getBatchSize()){
                    moreRecords = false;
                    batchCount = 0;
                  }
                  else{
                    // A full batch may have more rows after it, so the query is re-run and skips
                    // all batches already done.
                    batchCount++;
                  }

                  itemCount = 0;
                  // Each batch ends its read with a commit. The connection is then reused for the
                  // next query and for the count queries.
                  c.commit();

                  if(mStopRunning){
                    // A stop request leaves the table loop after the current batch is committed.
                    // The check after the table loop then also leaves the item descriptor loop.
                    break tableLoop;
                  }
                }
                catch(SQLException e){
                  moreRecords = false;
                  batchCount = 0;
                  itemCount = 0;
                  if (isLoggingError())
                    logError(e);
                }
                finally{
                  try {
                    if(result != null){
                      result.close();
                      result = null;
                    }

                    c.commit();
                  }
                  catch(SQLException e){
                    if (isLoggingError())
                      logError(e);
                  }

                  try {
                    if(statement != null){
                      statement.close();
                      statement = null;
                    }

                    c.commit();
                  }
                  catch(SQLException e){
                    if (isLoggingError())
                      logError(e);
                  }

                  if(mStopRunning){
                    break;
                  }
                }
              }

              if(mStopRunning){
                break itemLoop;
              }
            
            }
            // j (table) loop - end of
          }
        } // i (item descriptor) loop - end of
      
        try {
          // The connection is set to null after closing so the finally block below does not close
          // it again.
          if(c != null){ 
            c.commit(); 
            c.close();
            c = null;
          }
        }
        catch(SQLException e){
          if (isLoggingError())
            logError(e);
        }

      }
      finally{
        try {
          if(c != null){ 
            c.close();
          }          
        }
        catch(SQLException e){
          if (isLoggingError())
            logError(e);
        }

      }
    }
  }
  
  /**
   * Get total number of assets
   *
   * @param pPrimaryTable primary database table
   * @param pConnection connection instance
   * @return total number of assets
   */
  public long getTotalNumberOfAssets(Table pPrimaryTable, Connection pConnection)
  {
    Statement s         = null;
    ResultSet result    = null;
    long ret = 0;

    String[] columnIds = pPrimaryTable.getIdColumnNames();
    
    try {
      s = pConnection.createStatement();
      // Counting distinct values of the first id column gives the number of assets, while the
      // plain count below gives every row, one per version. For 3 assets with 2 versions each,
      // this returns 3 and the version count returns 6.
      result = s.executeQuery("select count(unique " + columnIds[0] + ") from " + pPrimaryTable.getBaseName());

      if(result.next()) {
        ret = result.getLong(1);
      }
    }
    catch(SQLException e){
      // A failed query counts as 0, so the totals can be lower than the real data without any
      // error being shown.
      return 0;
    }
    finally{
      try {
        if(s != null)
          s.close();
      }
      catch(SQLException e){
        if (isLoggingError())
          logError(e);
      }
      
      try {
        if(result != null)
          result.close();
        pConnection.commit();
      }
      catch(SQLException e){
        if (isLoggingError())
          logError(e);
      }
    }

    return ret;
  }
  
  /**
   * Get total number of versions
   *
   * @param pPrimaryTable primary database table
   * @param pConnection connection instance
   * @return total number of versions
   */
  public long getTotalNumberOfVersions(Table pPrimaryTable, Connection pConnection)
  {
    Statement s         = null;
    ResultSet result    = null;
    long ret = 0;

    String[] columnIds = pPrimaryTable.getIdColumnNames();
    
    try {
      s = pConnection.createStatement();
      // Each version is stored as its own row of the primary table, so the row count is the number
      // of versions.
      result = s.executeQuery("select count(" + columnIds[0] + ") from " + pPrimaryTable.getBaseName());

      if(result.next()) {
        ret = result.getLong(1);
      }
    }
    catch(SQLException e){
      return 0;
    }
    finally{
      try {
        if(s != null)
          s.close();
      }
      catch(SQLException e){
        if (isLoggingError())
          logError(e);
      }
      
      try {
        if(result != null)
          result.close();
        pConnection.commit();
      }
      catch(SQLException e){
        if (isLoggingError())
          logError(e);
      }
    }

    return ret;
  }
  
  
  /**
   * Dump validation results into a log file
   */
  
  public void dumpValidationResults()
  {
    // The file is placed at the log file path joined with the log file name. Any older file of the
    // same name is replaced, not appended to.
    File f = new File(getLogFilePath() + File.separator + getLogFileName());
    FileWriter fw = null;

    if(f.exists()){
      f.delete();
    }
    
    try {
      f.createNewFile();
      fw = new FileWriter(f);
      fw.write("<publishing-data-validator>\n");
      fw.write("  <execution-time><seconds>" + (mTotalTime / 1000) + "</seconds></execution-time>\n");
      // dump singleton service errors
      dumpListErrors(getSingletonErrors(), fw);
      // dump iterative service errors
      Map iterErrors = getIterativeErrors();
      // Errors from iterative services are written grouped by item id. The order of the ids
      // follows the map and is not sorted.
      Iterator iter = iterErrors.keySet().iterator();
      
      while(iter.hasNext()){
        String id = (String)iter.next();
        dumpListErrors((List)iterErrors.get(id), fw);
      }
      
      fw.write("</publishing-data-validator>\n");
    }
    catch(IOException e){
      // A file left half-written by an I/O failure is deleted, so a result file, when present, is
      // a complete document.
      if(f.exists()){
        f.delete();
      }

      if (isLoggingError())
        logError(e);
    }
    finally{
      try {
        if(fw != null){
          fw.flush();
          fw.close();
        }
      }
      catch(IOException e2){
        if (isLoggingError())
          logError(e2);
      }
    }
  }

  /**
   * This is a helper method.
   * Write all errors of a ValidationError list into a file
   *
   * @param pErrors List containing ValidationError objects
   * @param pWriter File writer
   */
  private void dumpListErrors(List pErrors, FileWriter pWriter) 
    throws IOException
  {
    Iterator iter = pErrors.iterator();
    ValidationError ve = null;

    while(iter.hasNext()){
      ve = (ValidationError)iter.next();
      pWriter.write("  <error");

      // The id attribute is written only for errors from iterative services. Errors from singleton
      // services have no item id.
      if(ve.getId() != null){
        pWriter.write(" id=\"" + ve.getId() + "\"");
      }

      pWriter.write(">\n");
      pWriter.write("    <service-name>" + ve.getService().getValidationServiceName() + "</service-name>\n");
      pWriter.write("    <message>" + ve.getError() + "</message>\n");
      pWriter.write("  </error>\n");
    }
  }
  

  /**
   * Execute this service on a schedule
   */
    
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    // start the performance monitor
    PerformanceMonitor.startOperation(PUBLISHING_VALIDATOR);

    try{
      // Output, errors and statistics from the previous run are dropped before a new run starts.
      // The results of one run stay visible until the next one begins.
      resetService();
      mStartTime = System.currentTimeMillis();
      executeSingletonValidationServices(); 
      executeIterativeValidationServices(); 
      // mTotalTime is in milliseconds. It counts both kinds of services but not writing the log
      // file.
      mTotalTime = System.currentTimeMillis() - mStartTime;
      dumpValidationResults();
      // The job runs once and is then removed from the scheduler. Clearing mJobId afterwards
      // allows validatePublishingData to schedule another run.
      getScheduler().removeScheduledJob(mJobId);
    
      synchronized(this){
        mJobId = -1;
        // The stop flag is cleared so the next run does not stop at once.
        mStopRunning = false;
      }
    }  
    finally{
      PerformanceMonitor.endOperation(PUBLISHING_VALIDATOR);
    }
  }

  /**
   * Allow singleton services to add errors to this service
   *
   * @param pError error
   * @param pService singleton service that found the error
   */
  public void addError(String pError, ValidationService pService) 
  {
    // Errors from singleton services are not tied to an item. They are kept in arrival order.
    getSingletonErrors().add(new ValidationError(pError, pService));
  }

  /**
   * Allow iterative services to add errors to this service
   *
   * @param pId id of an item in the repository that produced error
   * @param pError error
   * @param pService iterative service that found the error
   */

  public void addError(String pId, String pError, ValidationService pService) 
  {
    Map errors = getIterativeErrors();
    List list = (List)errors.get(pId);

    // An item's error list is created when the first error for that item id arrives. Later errors
    // for the same item are added to that list.
    if(list == null){
      list = new ArrayList(2);
      errors.put(pId, list);
    }

    list.add(new ValidationError(pId, pError, pService));
  }


  /**
   * Admin page for this service. While a job is scheduled, it shows the state of the run and a
   * stop button. Otherwise it shows buttons to start a run or clear results, plus the statistics
   * of the last run. Output and errors are always shown.
   */
  class AdminServlet extends ServiceAdminServlet
  {
    public AdminServlet(Object pService)
    {
      super(pService, PublishingDataValidator.this.getNucleus());
    }

    @Override
    protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) 
      throws ServletException, IOException
    {
      // the forms below post their action back to this page
      String action = pRequest.getParameter("action");

      if("validatePublishingData".equals(action)){
        validatePublishingData();
      }
      else if("resetValidationData".equals(action) && mJobId == -1){
        resetService();
      }
      else if("stopRunning".equals(action) && mJobId != -1){
        mStopRunning = true;
      }

      if(mJobId != -1){
        // Once a stop is requested, the page no longer offers the stop button. The run ends at its
        // next check of the stop flag.
        if(mStopRunning){
          pOut.println("<p><h2>" + 
                       ResourceUtils.getMsgResource("validationStopping", 
                                                    RESOURCE_BUNDLE_NAME, 
                                                    sResourceBundle) + 
                       "</h2></p>");
        }
        else{
          pOut.println("<p><h2>" + 
                       ResourceUtils.getMsgResource("validationRunning", 
                                                    RESOURCE_BUNDLE_NAME, 
                                                    sResourceBundle) + 
                       "</h2></p>");
          pOut.print("<p><form action=\"");
          pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
          pOut.println("\" method=POST>");
          pOut.println("<input type=hidden name=action value=stopRunning>");
          pOut.println("<input type=submit name=submit value=\"Stop Running\">");
          pOut.println("</form></p>");
        }
      }
      else{
        pOut.print("<form action=\"");
        pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
        pOut.println("\" method=POST>");
        pOut.println("<input type=hidden name=action value=validatePublishingData>");
        pOut.println("<input type=submit name=submit value=\"Execute Validation\">");
        pOut.println("</form>");

        pOut.print("<form action=\"");
        pOut.print(formatServiceName(pRequest.getPathInfo(), pRequest));
        pOut.println("\" method=POST>");
        pOut.println("<input type=hidden name=action value=resetValidationData>");
        pOut.println("<input type=submit name=submit value=\"Reset Output Data\">");
        pOut.println("</form>");

        // Statistics with a value of zero are hidden, which also hides them after a reset or
        // before the first run.
        if(mTotalTime > 0){
          // Milliseconds become whole seconds by integer division, so 65432 ms shows as 65
          // seconds.
          pOut.println("<p><h3>Execution time: " + (mTotalTime / 1000) + " seconds</h3></p>");
        }
       
        if(mTotalAssets > 0){
          pOut.println("<p><h3>Total number of assets: " + mTotalAssets + "</h3></p>");
        }

        if(mTotalVersions > 0){
          pOut.println("<p><h3>Total number of versions: " + mTotalVersions + "</h3></p>");
        }
      }

      Iterator iter = null;
      Map iterErrors;

      // Display output data
      pOut.println("<h1>" + ResourceUtils.getMsgResource("validationOutput", 
                                                         RESOURCE_BUNDLE_NAME, 
                                                         sResourceBundle) + 
                   "</h1>");

      List output = getOutput();
      pOut.println("<p><ul>");

      for(int i = 0; i < output.size(); i++){
        pOut.println("<li>");
        pOut.println((String)output.get(i));
        pOut.println("</li>");
      }

      pOut.println("</ul></p>");
      // Display validation results
      pOut.println("<p><h1>" + ResourceUtils.getMsgResource("validationResults", 
                                                             RESOURCE_BUNDLE_NAME, 
                                                             sResourceBundle) + 
                   "</h1></p>");

      // Display non-item specific errors
      iter = getSingletonErrors().iterator();
      ValidationError ve = null;

      pOut.println("<p><ul>");

      while(iter.hasNext()){
        ve = (ValidationError)iter.next();
        pOut.println("<li>");
        pOut.println(ve.getError());
        pOut.println("</li>");
      }

      pOut.println("</ul></p>");
      iterErrors = getIterativeErrors();
      iter = iterErrors.keySet().iterator();

      String id = null;
      List listErrors = null;
      Iterator iter2 = null;

      while(iter.hasNext()){
        id = (String)iter.next();
        pOut.println("<p><h2>" + ResourceUtils.getMsgResource("errorsForItemId", 
                                                              RESOURCE_BUNDLE_NAME, 
                                                              sResourceBundle, 
                                                              new String[] {id}) + 
                     "</h2>");
        listErrors = (List)iterErrors.get(id);
        iter2 = listErrors.iterator();
        pOut.println("<p><ul>");

        while(iter2.hasNext()){
          ve = (ValidationError)iter2.next();
          pOut.println("<li>");
          pOut.println(ve.getError());
          pOut.println("</li>");
        }
        pOut.println("</ul></p>");
      }

      //display message if no errors found
      if(getSingletonErrors().size() == 0 &&
         getIterativeErrors().size() == 0) {
        pOut.println("<p>" + 
                     ResourceUtils.getMsgResource("noErrorsFound", 
                                                  RESOURCE_BUNDLE_NAME, 
                                                  sResourceBundle) + 
                     "</p>");
      }
    }
  }
  
  /**
   * Nucleus uses this servlet as the admin page for this component.
   */
  protected Servlet createAdminServlet()
  {
    return new AdminServlet(this);
  }

}
