/*
 * Home for TopologyDef objects that live only in memory. create checks that the publishing
 * repository and its topologyDef descriptor can be found, then returns a new unsaved
 * _TopologyDef_BeanImpl. Every finder reports nothing found and remove does nothing, because this
 * home keeps no items.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class _TopologyDefHome_BeanImpl extends _TopologyDefHome_Impl
{    
  private static final long serialVersionUID = 1L;

  _TopologyDefHome_BeanImpl () 
    throws EJBException
  {
  }

	public TopologyDef create () throws CreateException, EJBException
  {
    Repository sRepository = null;
    RepositoryItemDescriptor sItemDescriptor = null;

    // Resolving the repository and item descriptor surfaces configuration errors as EJBException.
    try
    {
      sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      // A secured repository wrapper is replaced by the repository it wraps before the descriptor
      // lookup.
      if(sRepository instanceof GenericSecuredRepository){
        sRepository=((GenericSecuredRepository)sRepository).getRepository();
      }
      sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository",sRepository,"topologyDef");

    }
    catch(DataModelException e)
    {
      throw new EJBException(e);
    }

    
    // The bean is not added to any repository; its properties live only in its own fields.
    TopologyDef beanObject =
      new _TopologyDef_BeanImpl();

    return beanObject;
	}

	/**
	 * Delegates to create(); pId is not set on the returned bean.
	 */
	public TopologyDef create (String pId) throws CreateException, EJBException
    {
		return create ();
	}

	/**
	 * The single-item finders here always throw ObjectNotFoundException, while the list finder
	 * returns an empty collection and the count returns 0.
	 */
	public TopologyDef findByPrimaryKey (String primaryKey) throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
	}

	public Collection findAllTopologies (int pStartIndex, int pCount) throws FinderException, EJBException
  {
		return RJSupport.getEmptyCollection();
	}

	public TopologyDef findById (String pId) throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
	}

	public int countOfAllTopologies () throws FinderException, EJBException
  {
    return 0;
	}

	public TopologyDef findPrimary () throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
	}

	public TopologyDef findSurrogate () throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
	}

  public void remove (Object primaryKey) throws RemoveException, EJBException
  {
  }

}
