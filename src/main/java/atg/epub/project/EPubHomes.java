/*
 * Builds and registers the data-model homes for publishing entities as two parallel sets. One set
 * holds repository-backed implementations registered under EPublishing/repository, and the other
 * holds bean implementations registered under EPublishing/bean; each set lives on its own
 * EPubHomes instance. The static initialize method creates each set only if it does not exist yet,
 * registers every home under its own name and then the set under its base name, and then
 * initializes the enumeration classes. The instance getters only return what initialize stored, so
 * they give null on an EPubHomes that initialize did not fill.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.datamodel.Homes;

public class EPubHomes extends Homes
{
  /**
   * Holds the repository-backed set; it is null until initialize runs, and once it is non-null a
   * second build is skipped.
   */
  static EPubHomes reposImpl;
  /**
   * Holds the bean-backed set, guarded the same way as reposImpl.
   */
  static EPubHomes beanImpl;

  /**
   * initialize sets each of these fourteen home fields, and both sets store the same fourteen
   * kinds of home.
   */
  ProcessHome mProcessHome;
  ProjectHome mProjectHome;
  ReadOnlyProjectHome mReadOnlyProjectHome;
  ProcessTaskInfoHome mProcessTaskInfoHome;
  HistoryHome mHistoryHome;
  PendingDeploymentHome mPendingDeploymentHome;
  DeploymentLogHome mDeploymentLogHome;
  TopologyDefHome mTopologyDefHome;
  TargetDefHome mTargetDefHome;
  AgentDefHome mAgentDefHome;
  TransportDefHome mTransportDefHome;
  TableMappingHome mTableMappingHome;
  OnlineTableMappingHome mOnlineTableMappingHome;
  SwitchTableMappingHome mSwitchTableMappingHome;

  //-------------------------------------
  public static void initialize() throws DataModelException
  {
    // After the first call reposImpl is non-null, so this block is skipped and the repository
    // homes are not created or registered again.
    if ( reposImpl == null )
    {
      reposImpl = new EPubHomes();
      // Each home is stored on the instance before registerHome is called, so the getter and the
      // registered name refer to the same object.
      reposImpl.mProcessHome = new _ProcessHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/ProcessHome", reposImpl.mProcessHome);
      reposImpl.mProjectHome = new _ProjectHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/ProjectHome", reposImpl.mProjectHome);
      reposImpl.mReadOnlyProjectHome = new _ReadOnlyProjectHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/ReadOnlyProjectHome", reposImpl.mReadOnlyProjectHome);
      reposImpl.mProcessTaskInfoHome = new _ProcessTaskInfoHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/ProcessTaskInfoHome", reposImpl.mProcessTaskInfoHome);
      reposImpl.mHistoryHome = new _HistoryHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/HistoryHome", reposImpl.mHistoryHome);
      reposImpl.mPendingDeploymentHome = new _PendingDeploymentHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/PendingDeploymentHome", reposImpl.mPendingDeploymentHome);
      reposImpl.mDeploymentLogHome = new _DeploymentLogHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/DeploymentLogHome", reposImpl.mDeploymentLogHome);
      reposImpl.mTopologyDefHome = new _TopologyDefHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/TopologyDefHome", reposImpl.mTopologyDefHome);
      reposImpl.mTargetDefHome = new _TargetDefHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/TargetDefHome", reposImpl.mTargetDefHome);
      reposImpl.mAgentDefHome = new _AgentDefHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/AgentDefHome", reposImpl.mAgentDefHome);
      reposImpl.mTransportDefHome = new _TransportDefHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/TransportDefHome", reposImpl.mTransportDefHome);
      reposImpl.mTableMappingHome = new _TableMappingHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/TableMappingHome", reposImpl.mTableMappingHome);
      reposImpl.mOnlineTableMappingHome = new _OnlineTableMappingHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/OnlineTableMappingHome", reposImpl.mOnlineTableMappingHome);
      reposImpl.mSwitchTableMappingHome = new _SwitchTableMappingHome_ReposImpl();
      reposImpl.registerHome("EPublishing/repository/SwitchTableMappingHome", reposImpl.mSwitchTableMappingHome);
      // The set is registered under its base path only after all fourteen homes have been
      // registered on it.
      reposImpl.register("EPublishing/repository");
    }

    // The bean set goes through the same steps under its own null guard, so each set is built
    // independently of the other.
    if ( beanImpl == null )
    {
      beanImpl = new EPubHomes();
      beanImpl.mProcessHome = new _ProcessHome_BeanImpl();
      // Names mirror the repository set with bean in place of repository, for example
      // EPublishing/bean/ProcessHome against EPublishing/repository/ProcessHome.
      beanImpl.registerHome("EPublishing/bean/ProcessHome", beanImpl.mProcessHome);
      beanImpl.mProjectHome = new _ProjectHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/ProjectHome", beanImpl.mProjectHome);
      beanImpl.mReadOnlyProjectHome = new _ReadOnlyProjectHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/ReadOnlyProjectHome", beanImpl.mReadOnlyProjectHome);
      beanImpl.mProcessTaskInfoHome = new _ProcessTaskInfoHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/ProcessTaskInfoHome", beanImpl.mProcessTaskInfoHome);
      beanImpl.mHistoryHome = new _HistoryHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/HistoryHome", beanImpl.mHistoryHome);
      beanImpl.mPendingDeploymentHome = new _PendingDeploymentHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/PendingDeploymentHome", beanImpl.mPendingDeploymentHome);
      beanImpl.mDeploymentLogHome = new _DeploymentLogHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/DeploymentLogHome", beanImpl.mDeploymentLogHome);
      beanImpl.mTopologyDefHome = new _TopologyDefHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/TopologyDefHome", beanImpl.mTopologyDefHome);
      beanImpl.mTargetDefHome = new _TargetDefHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/TargetDefHome", beanImpl.mTargetDefHome);
      beanImpl.mAgentDefHome = new _AgentDefHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/AgentDefHome", beanImpl.mAgentDefHome);
      beanImpl.mTransportDefHome = new _TransportDefHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/TransportDefHome", beanImpl.mTransportDefHome);
      beanImpl.mTableMappingHome = new _TableMappingHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/TableMappingHome", beanImpl.mTableMappingHome);
      beanImpl.mOnlineTableMappingHome = new _OnlineTableMappingHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/OnlineTableMappingHome", beanImpl.mOnlineTableMappingHome);
      beanImpl.mSwitchTableMappingHome = new _SwitchTableMappingHome_BeanImpl();
      beanImpl.registerHome("EPublishing/bean/SwitchTableMappingHome", beanImpl.mSwitchTableMappingHome);
      beanImpl.register("EPublishing/bean");
    }

    // The enumeration initializers sit outside the null guards, so they run on every call, after
    // both sets of homes exist. DeploymentLogEnumStatus.initialize, for one, builds fresh Error,
    // Successful and Cancelled instances and replaces both of its lookup maps each time it runs.
    ProcessEnumStatus.initialize();
    ProjectEnumStatus.initialize();
    PendingDeploymentType.initialize();
    DeploymentLogEnumDeploymentMode.initialize();
    DeploymentLogEnumDeploymentType.initialize();
    // Until this runs, DeploymentLogEnumStatus.sInstanceByTag is null, so neither the status
    // editor nor readResolve has a map to look up.
    DeploymentLogEnumStatus.initialize();
    TargetDefTargetType.initialize();
    TransportDefEnumTransportType.initialize();
    TableMappingType.initialize();
    TableMappingType.initialize();
    TableMappingType.initialize();
  }

  //-------------------------------------
  public ProcessHome getProcessHome() 
  {
    // Returns whatever was stored on this instance: the repository implementation on reposImpl,
    // the bean one on beanImpl, and null on any other instance.
    return mProcessHome; 
  }

  //-------------------------------------
  public ProjectHome getProjectHome() 
  {
    return mProjectHome; 
  }

  //-------------------------------------
  public ReadOnlyProjectHome getReadOnlyProjectHome() 
  {
    return mReadOnlyProjectHome; 
  }

  //-------------------------------------
  public ProcessTaskInfoHome getProcessTaskInfoHome() 
  {
    return mProcessTaskInfoHome; 
  }

  //-------------------------------------
  public HistoryHome getHistoryHome() 
  {
    return mHistoryHome; 
  }

  //-------------------------------------
  public PendingDeploymentHome getPendingDeploymentHome() 
  {
    return mPendingDeploymentHome; 
  }

  //-------------------------------------
  public DeploymentLogHome getDeploymentLogHome() 
  {
    // On reposImpl this is the _DeploymentLogHome_ReposImpl built in initialize; on beanImpl it is
    // the _DeploymentLogHome_BeanImpl.
    return mDeploymentLogHome; 
  }

  //-------------------------------------
  public TopologyDefHome getTopologyDefHome() 
  {
    return mTopologyDefHome; 
  }

  //-------------------------------------
  public TargetDefHome getTargetDefHome() 
  {
    return mTargetDefHome; 
  }

  //-------------------------------------
  public AgentDefHome getAgentDefHome() 
  {
    return mAgentDefHome; 
  }

  //-------------------------------------
  public TransportDefHome getTransportDefHome() 
  {
    return mTransportDefHome; 
  }

  //-------------------------------------
  public TableMappingHome getTableMappingHome() 
  {
    return mTableMappingHome; 
  }

  //-------------------------------------
  public OnlineTableMappingHome getOnlineTableMappingHome() 
  {
    return mOnlineTableMappingHome; 
  }

  //-------------------------------------
  public SwitchTableMappingHome getSwitchTableMappingHome() 
  {
    // Like the other getters it creates nothing on demand, so initialize must have run for it to
    // return a home.
    return mSwitchTableMappingHome; 
  }

}
