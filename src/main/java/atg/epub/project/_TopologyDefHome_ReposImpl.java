/*
 * Home for TopologyDef objects backed by the publishing repository. The constructor looks up the
 * repository and the topologyDef descriptor and parses the finder queries into static fields. Each
 * create, finder and remove call then runs through RJSupport using those statics, and items it
 * gets back are wrapped into _TopologyDef_ReposImpl objects by the shared factory. The statics are
 * filled only by the constructor, so an instance must be built before any of these methods is
 * used.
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
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _TopologyDefHome_ReposImpl extends _TopologyDefHome_Impl
{    
  private static final long serialVersionUID = 1L;

  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  /**
   * Shared by every method here. A null item gives null; otherwise the wrapper is marked newly
   * created when the item reports itself transient.
   */
  public static RepositoryItemObjectFactory sFactory =
    new RepositoryItemObjectFactory()
    {
      public Object wrap (RepositoryItem pItem, boolean pNewlyCreated)
      {
        if(pItem == null)
        {
          return null;
        }
        else
        {
          return new _TopologyDef_ReposImpl(pItem, pItem.isTransient());
        }
      }
    };

	static RqlStatement sFindAllTopologies;
	static RqlStatement sFindById;
	static RqlStatement sCountOfAllTopologies;
	static RqlStatement sFindPrimary;
	static RqlStatement sFindSurrogate;

  /**
   * Each construction reassigns every static field, so the latest instance's lookups are the ones
   * all methods use.
   */
  _TopologyDefHome_ReposImpl() throws DataModelException
  {
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository",sRepository,"topologyDef");

    // ?0 is the start index and ?1 the count of the RANGE clause; for example,
    // findAllTopologies(20, 10) asks for up to 10 items starting at index 20.
    sFindAllTopologies = RJSupport.parseRqlStatement("ALL  RANGE ?0+?1","allTopologies", "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sFindById = RJSupport.parseRqlStatement("id = ?0","byId", "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sCountOfAllTopologies = RJSupport.parseRqlStatement("ALL","ofAllTopologies", "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sFindPrimary = RJSupport.parseRqlStatement("primary = true","primary", "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sFindSurrogate = RJSupport.parseRqlStatement("primary = false","surrogate", "topologyDef", "/atg/epub/SecuredPublishingRepository");

  }

	public TopologyDef create () throws CreateException, EJBException {
		return (TopologyDef)RJSupport.createNewRepository(sRepository,"/atg/epub/SecuredPublishingRepository","topologyDef",sFactory);
	}

	public TopologyDef create (String pId) throws CreateException, EJBException {
		return (TopologyDef)RJSupport.createNewRepository(sRepository,"/atg/epub/SecuredPublishingRepository","topologyDef",pId,sFactory);
	}

	public TopologyDef findByPrimaryKey (String primaryKey) throws FinderException, EJBException {
		return (TopologyDef)RJSupport.findByRepositoryId(primaryKey, sRepository,"topologyDef",sFactory);
	}

	public Collection findAllTopologies (int pStartIndex, int pCount) throws FinderException, EJBException {
    // Arguments are boxed in the order the RANGE placeholders expect: the start index as ?0 and
    // the count as ?1.
    final Object[] _args = { new Integer(pStartIndex), new Integer(pCount) };
		return RJSupport.executeRqlStatement(sFindAllTopologies,_args,sItemDescriptor,sFactory);
	}

	public TopologyDef findById (String pId) throws FinderException, EJBException {
    final Object[] _args = { pId };
		return (TopologyDef)RJSupport.executeRqlStatementForOne(sFindById,_args,sItemDescriptor,sFactory);
	}

	public int countOfAllTopologies () throws FinderException, EJBException {
		// Uses the unranged ALL query, so the count covers every topologyDef item regardless of
		// any paging.
		return RJSupport.executeRqlCountStatement(sCountOfAllTopologies,null,sItemDescriptor);
	}

	/**
	 * Matches primary = true, while findSurrogate matches primary = false; each returns one
	 * wrapped item.
	 */
	public TopologyDef findPrimary () throws FinderException, EJBException {
		return (TopologyDef)RJSupport.executeRqlStatementForOne(sFindPrimary,null,sItemDescriptor,sFactory);
	}

	public TopologyDef findSurrogate () throws FinderException, EJBException {
		return (TopologyDef)RJSupport.executeRqlStatementForOne(sFindSurrogate,null,sItemDescriptor,sFactory);
	}

  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  {
    // Wrapped items keep their input order, and a null item becomes a null entry because the
    // factory maps null to null.
    Collection coll = new ArrayList();

    for (Iterator it = pRepositoryItems.iterator(); it.hasNext(); )
    {
      coll.add(wrapRepositoryItem((RepositoryItem)it.next()));
    }

    return coll;
  }

  public TopologyDef wrapRepositoryItem(RepositoryItem pRepositoryItem)
  {
    // The factory ignores the false flag passed here and takes the newly-created state from the
    // item's own isTransient result.
    return (TopologyDef) sFactory.wrap(pRepositoryItem, false);
  }



  public void remove (Object primaryKey) throws RemoveException, EJBException
  {
    // Removal is by primary key, so no wrapper or writable item is needed.
    RJSupport.removeInstance(sRepository, primaryKey,"topologyDef", "atg.epub.project.TopologyDef");
  }
}
