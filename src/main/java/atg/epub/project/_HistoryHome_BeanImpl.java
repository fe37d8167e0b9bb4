/*
 * A home that creates History beans which hold their values in fields instead of in repository
 * items. create() first looks up the secured publishing repository, unwraps it if it is a
 * GenericSecuredRepository, and finds the history item descriptor; a lookup failure surfaces as an
 * EJBException. Finding and removing by key do no repository work.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

//-----------------------------------------------------------------------------
// class
//-----------------------------------------------------------------------------
/**
 * Generated home that creates standalone {@link History} beans not connected
 * to the repository.
 *
 */
public class _HistoryHome_BeanImpl
    extends _HistoryHome_Impl
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------
  /** Serialization version, as defined by {@link java.io.Serializable}. */
  private static final long serialVersionUID = 1L;

  //---------------------------------------------------------------------------
  // public methods
  //---------------------------------------------------------------------------
  /**
   * No-arg constructor.
   */
  _HistoryHome_BeanImpl()
    throws EJBException
  {
    // nothing needed
  }

  //-------------------------------------
  /**
   * Creates a bean unrelated to the repository.
   */
  public History create()
    throws CreateException, EJBException
  {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try {
      // Any DataModelException from this lookup or the descriptor lookup below is rethrown as an
      // EJBException before any bean is built.
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      // The secured wrapper is replaced by the repository it wraps, and that repository is then
      // searched for the history descriptor.
      if (repository instanceof GenericSecuredRepository)
        repository = ((GenericSecuredRepository) repository).getRepository();
      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "history");
    }
    catch (DataModelException e) {
      throw new EJBException(e);
    }
    // The new bean starts with every field null and has no link to a repository item.
    History beanObject = new _History_BeanImpl();
    return beanObject;
  }

  //-------------------------------------
  public History create(String pId) throws CreateException, EJBException
  {
    // Returns the same result as create(); pId is not set on the new bean.
    return create();
  }

  //-------------------------------------
  public History findByPrimaryKey(final String primaryKey)
    throws FinderException, EJBException
  {
    // No lookup is made, so every key, including null, ends in ObjectNotFoundException.
    throw new ObjectNotFoundException();
  }

  //-------------------------------------
  public void remove(final Object primaryKey)
    throws RemoveException, EJBException
  {
  }
}
