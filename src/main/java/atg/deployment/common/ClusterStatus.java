package atg.deployment.common;

import atg.deployment.common.event.DeploymentEventSender;
import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 *  This class represents the ClusterStatus object.
 *  ClusterStatus objects are passed around between components in the
 *  deployment framework to notify these components of certain 
 *  operations that were performed on a per-cluster basis.
 *  
 *  @see Constants
 */
public class ClusterStatus
implements Cloneable, Serializable, Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/ClusterStatus.java#4 $$Change: 1179550 $";

  /**
   * Fixed so status files written by write() can still be read back by read() after compatible
   * class changes. Changing it makes existing files fail to deserialize, and read() then logs and
   * skips them.
   */
  private static final long serialVersionUID = -888305583613719645L;

  /**
   * write() names each file with this prefix plus the cluster ID, for example "cluster-stat-c1"
   * for cluster "c1". read() only opens files that start with it and strips it again to get the
   * map key.
   */
  static final String FILE_PREFIX = "cluster-stat-";
  
  public static final int IDLE = 1;
  public static final int LOCKED = 2;

  /**
   * The transient fields are never written to the status file. read() restores them from its
   * arguments, and clone() clears them.
   */
  transient File mFileDirectory;
  transient File mStatusFile;
  transient ApplicationLogging mLog;

  String mClusterID;

  String mDeploymentToSnapshot;
  String mDeploymentFromSnapshot;
  String[] mDeploymentProjectIDs;
  String[] mPrerequisiteDeploymentProjectIDs;

  String mDeployedSnapshot;
  long mDeployedSnapshotTimestamp;
  Set mAssetDestinations;

  /**
   * This constructor provides all of the specifics required for this 
   * object to be externalized in files.
   *
   * @param pClusterID the identifier of the cluster to which this
   *                   ClusterStatus object pertains.
   * @param pFileDirectory the directory where ClusterStatus objects
   *                       should be written.
   * @param pLog Logging mechanism for logging errors that may occur
   *             during reading, writing and deleting of ClusterStatus
   *             information.
   */
  ClusterStatus (String pClusterID, File pFileDirectory,
                 ApplicationLogging pLog)
  {
    // This is the only constructor that sets a directory and a log. Objects built otherwise never
    // write a file, and their failures are not logged.
    mClusterID = pClusterID;
    mFileDirectory = pFileDirectory;
    mLog = pLog;

  } // ClusterStatus(String, File, ApplicationLogging)


  /**
   * This constructor provides enough specifics for a simple ClusterStatus
   * object to be created, without file or logging support.
   *
   * @param pClusterID the identifier of the cluster to which this
   *                   ClusterStatus object pertains.
   */
  ClusterStatus (String pClusterID)
  {
    mClusterID = pClusterID;
  } // ClusterStatus(String)
  

  /**
   * Default constructor.
   */
  ClusterStatus ()
  {
  } // ClusterStatus()

   
  /**
   * This method sets the identifier of the cluster this ClusterStatus
   * object represents.
   *
   * @param pClusterID ID of the cluster.
   **/
  public void setClusterID(String pClusterID)
  {
    mClusterID = pClusterID;
  } // setClusterID(String)


  /**
   * This method returns the identifier of the cluster this ClusterStatus
   * object represents.
   *
   * @return Cluster ID of this object
   **/
  public String getClusterID()
  {
    return mClusterID;
  } // getClusterID()
    

  //-------------------------------------
  // The following two properties indicate that a deployment to a range of
  // snapshots is currently taking place on this cluster.  A value of null
  // for mDeploymentToSnapshot indicates no deployment is currently taking
  // place on this cluster.
  //

  public void setDeploymentToSnapshot(String pDeploymentToSnapshot)
  {
    mDeploymentToSnapshot = pDeploymentToSnapshot;
  } // setDeploymentToSnapshot(String)


  public String getDeploymentToSnapshot()
  {
    return mDeploymentToSnapshot;
  } // getDeploymentToSnapshot()


  public void setDeploymentFromSnapshot(String pDeploymentFromSnapshot)
  {
    mDeploymentFromSnapshot = pDeploymentFromSnapshot;
  } // setDeploymentFromSnapshot(String)


  public String getDeploymentFromSnapshot()
  {
    return mDeploymentFromSnapshot;
  } // getDeploymentFromSnapshot()
  
  /**
   * This method sets the array of identifiers of deployment projects which are 
   * currently being applied to a target.
   *
   * @param pDeploymentProjectIDs an array of Strings representing project
   *                              IDs of currently applying project.
   */
  public void setDeploymentProjectIDs(String[] pDeploymentProjectIDs)
  {
    // The array is stored as given, so later changes to its elements by the caller show up here.
    mDeploymentProjectIDs = pDeploymentProjectIDs;
  } // setDeploymentProjectIDs(String[])

  /**
   * This method gets the array of identifiers of deployment projects which are 
   * currently being applied to all targets in a cluster.
   * @return A String Array of Project IDs for projects that are currently being 
   *               applied to a cluster.
   */
  public String[] getDeploymentProjectIDs()
  {
    return mDeploymentProjectIDs;
  } // getDeploymentProjectIDs()

  /**
   * This method sets the array of identifiers of deployment projects which can 
   * currently be prerequisite projects.
   *
   * @param pPrerequisiteDeploymentProjectIDs an array of Strings representing project
   *                              IDs of prerequisite projects.
   */
  public void setPrerequisiteDeploymentProjectIDs(String[] pPrerequisiteDeploymentProjectIDs)
  {
    mPrerequisiteDeploymentProjectIDs = pPrerequisiteDeploymentProjectIDs;
  } // setPrerequisiteDeploymentProjectIDs(String[])

  /**
   * This method gets the array of identifiers of deployment projects which can 
   * currently be the prerequisites of a new project.
   * @return A String Array of Project IDs for projects that are currently available
   *         as prerequisites to a new project.
   */
  public String[] getPrerequisiteDeploymentProjectIDs()
  {
    return mPrerequisiteDeploymentProjectIDs;
  } // getPrerequisiteDeploymentProjectIDs()

   
  /**
   * This method is used to set the snapshot identifier that is currently 
   * deployed on the server targets within the clusters pertaining to this 
   * ClusterStatus object.  The deployed snapshot timestamp is set to the
   * current time.
   *
   * @param pDeployedSnapshot Identifier of a snapshot
   */
  public void setDeployedSnapshot(String pDeployedSnapshot)
  {
    mDeployedSnapshot = pDeployedSnapshot;
    // This always overwrites the timestamp with the current time. To record a specific time, call
    // setDeployedSnapshotTimestamp after this.
    mDeployedSnapshotTimestamp = System.currentTimeMillis();
  } // setDeployedSnapshot(String)


  /**
   * This method returns the snapshot identifier that is currently 
   * deployed on the server targets within the clusters pertaining to this
   * ClusterStatus object.
   *
   * @return Identifier of a snapshot.
   */
  public String getDeployedSnapshot()
   {
    return mDeployedSnapshot;
  } // getDeployedSnapshot()
  
  /**
   * This method sets the timestamp indicating the time at which the 
   * deployed snapshot id was reported for this ClusterStatus.
   * @param pDeployedSnapshotTimestamp
   */
  public void setDeployedSnapshotTimestamp(long pDeployedSnapshotTimestamp) {
    mDeployedSnapshotTimestamp = pDeployedSnapshotTimestamp;
  }

  /**
   * This method returns the timestamp indicating the time at which the 
   * deployed snapshot id was reported for this ClusterStatus.
   * @return long
   */
  public long getDeployedSnapshotTimestamp() {
    return mDeployedSnapshotTimestamp;
  }
  
  /**
   * This method sets the set of asset destinations which tell where assets should be 
   * deployed to.
   *
   * @param pAssetDestinations set of asset destinations
   */
  public void setAssetDestinations(Set pAssetDestinations) {
    // The set is stored as given, so later changes to it by the caller show up here.
    mAssetDestinations = pAssetDestinations;
  }

 /**
   * This method returns the set of asset destinations which tell where assets should be 
   * deployed to.
   *
   * @return set of asset destinations
   */
  public Set getAssetDestinations() {
    return mAssetDestinations;
  }
   
  /**
   * This attribute identifies the current state of this cluster, as
   * either idle or locked.
   */
  int mClusterState = IDLE;
   

  /**
   * This method allows the caller to set the cluster state associated 
   * with this ClusterStatus object, to either IDLE or LOCKED.
   *
   * @param pClusterState current state of the cluster.
   **/
  public void setClusterState(int pClusterState) {
    // There is no range check, so any int is kept. clusterStateToString reports values other than
    // IDLE and LOCKED as unknown.
    mClusterState = pClusterState;
  } // setClusterState(int)


  /**
   * This method returns the cluster state for this ClusterStatus
   * object, as either IDLE or LOCKED.
   *
   * @return Cluster state, as either IDLE or LOCKED.
   **/
  public int getClusterState() {
    return mClusterState;
  } // getClusterState()

  /**
   * Converts current State Code to String for display purposes
   */
  public String getClusterStateString() {
    return clusterStateToString(getClusterState());
  }

  /**
   * Converts given state Code to String for display purposes
   */
  public static String clusterStateToString(int pStateCode) {
    switch(pStateCode) {
      case IDLE:
        return "IDLE";
      case LOCKED:
        return "LOCKED";
      default:
        // For example, 3 gives "UNKNOWN CODE : 3".
        return "UNKNOWN CODE : " + pStateCode;
    }
  }
  
  /**
   * 
   * @return  a copy of this object without file and logging references
   * @throws CloneNotSupportedException 
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Object.clone is shallow, so the copy shares the project ID arrays and the destination set
    // with this object.
    ClusterStatus cStat = (ClusterStatus)super.clone();
    
    // Clearing these means write() and delete() on the copy do nothing. The copy can therefore
    // never overwrite or remove this object's status file.
    cStat.mFileDirectory = null;
    cStat.mStatusFile = null;
    cStat.mLog = null;
    
    return cStat;
  }
  
  /**
   * Clones this object so that the copy can be handed out without
   * exposing this instance to modification.
   * 
   * @return a copy of this object, or null if cloning failed
   */
  ClusterStatus getSafeCopy() {
    // Stays null if cloning fails, so callers must handle a null result.
    ClusterStatus cStat = null;
    
    try {
      cStat = (ClusterStatus)clone();
    } catch (CloneNotSupportedException cnse) {
      if ((mLog != null) && 
          mLog.isLoggingError()) {
        mLog.logError(ResourceUtil.format(RConstants.FAILED_CLUSTER_STATUS_CLONE), cnse);
      }
    }
    
    return cStat;
  }
  
  /**
   * Write a ClusterStatus object to file, using the Serializable interface
   * to write the object.
   */
  void write () {
    // With no directory nothing is written, and mStatusFile keeps its previous value.
    if (mFileDirectory != null) {
      // There is one file per cluster ID, replaced on every write.
      String newFileName = FILE_PREFIX + mClusterID;
      File f = new File (mFileDirectory, newFileName);
      FileOutputStream fos = null;
      ObjectOutputStream oos = null;
      try {
        fos = new FileOutputStream (f);
        oos = new ObjectOutputStream (fos);
        oos.writeObject (this);
        // Recorded only after writeObject returns, so a failed write leaves mStatusFile as it was.
        mStatusFile = f;
      } catch (Exception e) {
        if ((mLog != null) && 
            mLog.isLoggingError()) {
          mLog.logError(ResourceUtil.format(RConstants.FAILED_CLUSTER_STATUS_WRITE), e);
        }
      } finally {
        try {
          if (oos != null) {
            // The object stream is closed first so its buffered bytes reach the file stream. The
            // file stream is closed on its own in case the object stream was never created.
            oos.close();
          }
        } catch (IOException ioe) {
          if ((mLog != null) && 
              mLog.isLoggingError()) {
            mLog.logError(ResourceUtil.format(RConstants.ERROR_CLOSING_FILE, f.getName()), ioe);
          }
        }
        try {
          if (fos != null) {
            fos.close();
          }
        } catch (IOException ioe) {
          if ((mLog != null) && 
              mLog.isLoggingError()) {
            mLog.logError(ResourceUtil.format(RConstants.ERROR_CLOSING_FILE, f.getName()), ioe);
          }
        }
      }
    }
  } // write()
  
  /**
   * Delete cluster status file corresponding to this cluster status.
   */
  void delete() {
    if (mStatusFile != null) {
      try {
        // mStatusFile is cleared whether or not the file was removed, so a second delete() does
        // nothing.
        mStatusFile.delete();
        mStatusFile = null;
      } catch (Exception e) {
        if ((mLog != null) && 
            mLog.isLoggingError()) {
          String msg =
            ResourceUtil.format (RConstants.FAILED_CLUSTER_STATUS_DELETE,
                                 mStatusFile.getAbsolutePath());
          mLog.logError(msg, e);
        }
      }
    }
  } // delete()


  /**
   * This method reads in the persisted cluster status information.
   *
   * @param pSender event sender (not used).
   * @param pFileDirectory Directory that contains the persisted cluster status information.
   * @param pLog Logging mechanism for reporting failures.
   *
   * @return a map with cluster id as keys and ClusterStatus objects as values
   */ 
  static Map read(DeploymentEventSender pSender, 
                  File pFileDirectory, 
                  ApplicationLogging pLog) {
    Map clusterStatusMap = new Hashtable();
    
    // listFiles returns null when the path is not a readable directory. The loop condition then
    // yields an empty map. pFileDirectory itself must not be null.
    File files[] = pFileDirectory.listFiles();
    
    for (int i = 0; ((files != null) && (i < files.length)); i++) {
      FileInputStream fis = null;
      ObjectInputStream ois = null;
      try {
        if (files[i].getName().startsWith(FILE_PREFIX)) {
          fis = new FileInputStream(files[i]);
          ois = new ObjectInputStream(fis);
          Object o = ois.readObject();
          // Files holding any other object type are skipped without a log entry.
          if (o instanceof ClusterStatus) {
            ClusterStatus cs = (ClusterStatus)o;
            // Restoring the transient fields lets a loaded status write and delete its own file
            // again.
            cs.mFileDirectory = pFileDirectory;
            cs.mLog = pLog;
            cs.mStatusFile = files[i];
            
            // The key comes from the file name, not from mClusterID. For example,
            // "cluster-stat-c1" gives "c1".
            String clusterID = files[i].getName().substring(FILE_PREFIX.length());
            clusterStatusMap.put(clusterID, cs);
          }
        }
      } catch (Exception e) {
        // pLog is used here without a null check, so it must be non-null whenever a file fails to
        // read. The loop then continues with the next file.
        if (pLog.isLoggingError()) {
          pLog.logError(RConstants.FAILED_STATUS_READ, e);
        }
      } finally {
        try {
          if (ois != null) {
            ois.close();
          }
        } catch (IOException ioe) {
          if ((pLog != null) && 
              pLog.isLoggingError()) {
            pLog.logError(ResourceUtil.format(RConstants.ERROR_CLOSING_FILE, files[i].getName()), ioe);
          }
        }
        try {
          if (fis != null) {
            fis.close();
          }
        } catch (IOException ioe) {
          if ((pLog != null) && 
              pLog.isLoggingError()) {
            pLog.logError(ResourceUtil.format(RConstants.ERROR_CLOSING_FILE, files[i].getName()), ioe);
          }
        }
      }
    }
    
    return clusterStatusMap;
  } // read(...)


  /**
   * Resets the deployment fields back to null, to indicate no deployment
   * is currently taking place on this cluster.
   */
  void deploymentReset() {
    // The deployed snapshot, its timestamp, the cluster state, the prerequisite IDs and the asset
    // destinations are left unchanged.
    mDeploymentProjectIDs = null;
    mDeploymentToSnapshot = null;
    mDeploymentFromSnapshot = null;
  }

} // ClusterStatus
