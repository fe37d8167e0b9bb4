/*
 * Maps DeploymentLogHome operations onto deploymentLog items in the secured publishing repository.
 * The constructor sets shared static fields: the repository, the item descriptor, and one parsed
 * RQL statement per query. Every finder, count, create and remove reads those statics, so a home
 * must be constructed before any of them is called, and each new instance overwrites the values
 * for all instances. Finders pack their arguments into an Object array whose positions match the
 * ?0, ?1 placeholders, run the statement, and wrap each item through sFactory as a
 * _DeploymentLog_ReposImpl. Count methods run a statement without a factory and return an int.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Repository-backed implementation of {@link atg.epub.project.DeploymentLogHome}.
 */
public class _DeploymentLogHome_ReposImpl
  extends _DeploymentLogHome_Impl {

  private static final long serialVersionUID = 1L;

  /**
   * The repository
   */
  public static Repository sRepository;

  /**
   * The repository item descriptor
   */
  public static RepositoryItemDescriptor sItemDescriptor;

  /**
   * Factory for creating {@link DeploymentLog} instances.
   */
  public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory () {
    // The newly-created flag given to the wrapper comes from pItem.isTransient(), not from
    // pNewlyCreated, so wrapRepositoryItem's false argument has no effect.
    public Object wrap (RepositoryItem pItem, boolean pNewlyCreated) {
      // A null item wraps to null, so a missing item reaches callers as null rather than as a
      // wrapper around nothing.
      if (pItem == null) {
        return null;
      }
      else
        return new _DeploymentLog_ReposImpl(pItem,pItem.isTransient());
    }
  };


  /**
   * These statement fields stay null until the constructor parses them, and they are
   * package-visible statics shared by every instance.
   */
  static RqlStatement sFindAllDeployments;

  static RqlStatement sFindByDeploymentId;

  static RqlStatement sFindByDeploymentType;

  static RqlStatement sFindById;

  static RqlStatement sFindByTarget;

  static RqlStatement sCountByTarget;

  static RqlStatement sFindByTargetAndDeploymentType;

  static RqlStatement sFindByTargetSinceDate;

  static RqlStatement sCountByTargetSinceDate;

  static RqlStatement sCountOfAllDeployments;

  /**
   * Constructor.
   */
  _DeploymentLogHome_ReposImpl()
    throws DataModelException
  {
    // Get repository
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    // Get item descriptor
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", 
      sRepository, "deploymentLog");
    // RANGE ?0+?1 takes a start index and a count; for example, findAllDeployments(20, 10) yields
    // at most 10 logs, beginning at position 20 in ascending logTime order.
    sFindAllDeployments = RJSupport.parseRqlStatement("ALL ORDER BY logTime ASC RANGE ?0+?1", "allDeployments", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    sFindByDeploymentId = RJSupport.parseRqlStatement("deploymentId = ?0", "byDeploymentId", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    sFindByDeploymentType = RJSupport.parseRqlStatement("deploymentType = ?0 ORDER BY id DESC RANGE ?1 + ?2", "byDeploymentType", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    sFindById = RJSupport.parseRqlStatement("id = ?0", "byId", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    sFindByTarget = RJSupport.parseRqlStatement("targetName = ?0 ORDER BY id DESC RANGE ?1 + ?2", "byTarget", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    // This statement has no ORDER BY or RANGE, so countByTarget counts every log for the target,
    // regardless of how findByTarget pages.
    sCountByTarget = RJSupport.parseRqlStatement("targetName = ?0", "byTarget", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    // The placeholder order is target, type, start, count, and the argument array in
    // findByTargetAndDeploymentType fills the slots in exactly that order.
    sFindByTargetAndDeploymentType = RJSupport.parseRqlStatement("targetName = ?0 AND deploymentType = ?1 ORDER BY id DESC RANGE ?2 + ?3", "byTargetAndDeploymentType", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    // endTime >= ?1 is inclusive, so a log whose endTime equals pEndDate matches.
    sFindByTargetSinceDate = RJSupport.parseRqlStatement("targetName = ?0 AND endTime >= ?1 ORDER BY endTime, id DESC RANGE ?2 + ?3", "byTargetSinceDate", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    // This statement uses the same inclusive endTime test as the paged query, but without paging,
    // so the count covers all matching logs.
    sCountByTargetSinceDate = RJSupport.parseRqlStatement("targetName = ?0 AND endTime >= ?1", "byTargetSinceDate", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
    // ALL has no placeholders, which is why countOfAllDeployments passes null arguments.
    sCountOfAllDeployments = RJSupport.parseRqlStatement("ALL", "ofAllDeployments", "deploymentLog", 
          "/atg/epub/SecuredPublishingRepository");
  }

  /**
   * The zero-arg create method.
   */
  public DeploymentLog create() throws CreateException, EJBException {
    // Passing sFactory means the new item comes back already wrapped as a DeploymentLog.
    return (DeploymentLog) RJSupport.createNewRepository(sRepository,"/atg/epub/SecuredPublishingRepository",
      "deploymentLog",sFactory);
  }

  /**
   * The create method taking the id of the new item.
   */
  public DeploymentLog create(String pId) throws CreateException, EJBException {
    // pId becomes the repository id of the new item; otherwise this matches the zero-arg create.
    return (DeploymentLog) RJSupport.createNewRepository(sRepository,"/atg/epub/SecuredPublishingRepository",
      "deploymentLog",pId,sFactory);
  }

  /**
   * The findByPrimaryKey method.
   */
  public DeploymentLog findByPrimaryKey(String primaryKey) throws FinderException, EJBException {
    // The primary key is the repository id, the same value a wrapper's getPrimaryKey returns.
    return (DeploymentLog) RJSupport.findByRepositoryId(primaryKey,
      sRepository,"deploymentLog",sFactory);
  }


  /**
   * findAllDeployments
   *
   * RQL: ALL ORDER BY logTime ASC RANGE ?0+?1
   */
  public Collection findAllDeployments(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // The ints are boxed into Integers because the argument array holds only objects; index 0
    // feeds ?0 (start) and index 1 feeds ?1 (count).
    Object _args[] = new Object[2];
    _args[0] = new Integer(pStartIndex);
    _args[1] = new Integer(pCount);

    return RJSupport.executeRqlStatement(sFindAllDeployments,_args,sItemDescriptor, sFactory);
  }

  /**
   * findByDeploymentId
   *
   * RQL: deploymentId = ?0
   */
  public Collection findByDeploymentId(String pId)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[1];
    _args[0] = pId;

    return RJSupport.executeRqlStatement(sFindByDeploymentId,_args,sItemDescriptor, sFactory);
  }

  /**
   * findByDeploymentType
   *
   * RQL: deploymentType = ?0 ORDER BY id DESC RANGE ?1 + ?2
   */
  public Collection findByDeploymentType(String pDeploymentType, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[3];
    _args[0] = pDeploymentType;
    _args[1] = new Integer(pStartIndex);
    _args[2] = new Integer(pCount);

    return RJSupport.executeRqlStatement(sFindByDeploymentType,_args,sItemDescriptor, sFactory);
  }

  /**
   * findById
   *
   * RQL: id = ?0
   */
  public DeploymentLog findById(String pId)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[1];
    _args[0] = pId;

    // Only a single result is expected, since id is the repository id; executeRqlStatementForOne
    // wraps it through sFactory.
    return (DeploymentLog) RJSupport.executeRqlStatementForOne(sFindById,_args,sItemDescriptor, sFactory);
  }

  /**
   * findByTarget
   *
   * RQL: targetName = ?0 ORDER BY id DESC RANGE ?1 + ?2
   */
  public Collection findByTarget(String pTarget, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[3];
    _args[0] = pTarget;
    _args[1] = new Integer(pStartIndex);
    _args[2] = new Integer(pCount);

    return RJSupport.executeRqlStatement(sFindByTarget,_args,sItemDescriptor, sFactory);
  }

  /**
   * countByTarget
   *
   * RQL: targetName = ?0
   */
  public int countByTarget(String pTarget)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[1];
    _args[0] = pTarget;

    // No factory is passed because only a number comes back and no items are wrapped.
    return RJSupport.executeRqlCountStatement(sCountByTarget,_args,sItemDescriptor);
  }

  /**
   * findByTargetAndDeploymentType
   *
   * RQL: targetName = ?0 AND deploymentType = ?1 ORDER BY id DESC RANGE ?2 + ?3
   */
  public Collection findByTargetAndDeploymentType(String pTarget, String pDeploymentType, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[4];
    _args[0] = pTarget;
    _args[1] = pDeploymentType;
    _args[2] = new Integer(pStartIndex);
    _args[3] = new Integer(pCount);

    return RJSupport.executeRqlStatement(sFindByTargetAndDeploymentType,_args,sItemDescriptor, sFactory);
  }

  /**
   * findByTargetSinceDate
   *
   * RQL: targetName = ?0 AND endTime >= ?1 ORDER BY endTime, id DESC RANGE ?2 + ?3
   */
  public Collection findByTargetSinceDate(String pTarget, Date pEndDate, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // Swapping entries here would silently bind pEndDate or the paging values to the wrong
    // placeholder, because binding is positional.
    Object _args[] = new Object[4];
    _args[0] = pTarget;
    _args[1] = pEndDate;
    _args[2] = new Integer(pStartIndex);
    _args[3] = new Integer(pCount);

    return RJSupport.executeRqlStatement(sFindByTargetSinceDate,_args,sItemDescriptor, sFactory);
  }

  /**
   * countByTargetSinceDate
   *
   * RQL: targetName = ?0 AND endTime >= ?1
   */
  public int countByTargetSinceDate(String pTarget,Date pEndDate)
    throws FinderException, EJBException
  {
    Object _args[] = new Object[2];
    _args[0] = pTarget;
    _args[1] = pEndDate;

    return RJSupport.executeRqlCountStatement(sCountByTargetSinceDate,_args,sItemDescriptor);
  }

  /**
   * countOfAllDeployments
   *
   * RQL: ALL
   */
  public int countOfAllDeployments()
    throws FinderException, EJBException
  {
    // The null argument array suits the ALL statement, which has no placeholders.
    return RJSupport.executeRqlCountStatement(sCountOfAllDeployments,null,sItemDescriptor);
  }

  /**
   * Wraps the specified repository items.
   *
   * @param pRepositoryItems The repository items to wrap.
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    // The result is a new list in the input's iteration order. Each element must be a
    // RepositoryItem or the cast fails, and a null element becomes a null entry because sFactory
    // maps null to null.
    Collection coll = new ArrayList();
    for(Iterator it=pRepositoryItems.iterator();it.hasNext();) {
      coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
    }
    return coll;
  }

  /**
   * Wraps the specified repository item.
   *
   * @param pRepositoryItem The repository item to wrap.
   */
  public DeploymentLog wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    // The false flag is ignored by sFactory, which takes newness from the item's transient state.
    return (DeploymentLog) sFactory.wrap(pRepositoryItem,false);
  }

  /**
   * The remove method.
   */
  public void remove(Object primaryKey) throws RemoveException, EJBException {
    // Removal goes by primary key through RJSupport; no wrapper or mutable item is needed here.
    RJSupport.removeInstance(sRepository,primaryKey,"deploymentLog","atg.epub.project.DeploymentLog");
  }

}
