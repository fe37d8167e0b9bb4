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

/**
 * <p>EJB3 storage-level bean class implementation for home interface
 * atg.epub.project.AgentDefHome_PV.
 */

public class _AgentDefHome_BeanImpl extends _AgentDefHome_Impl {

  private static final long serialVersionUID = 1L;

  _AgentDefHome_BeanImpl() throws EJBException {
  }

  /**
   * Creates a new, empty AgentDef_PV.
   * @return a new AgentDef bean instance.
   * @throws EJBException If an unexpected error occurs.
   **/
  public AgentDef create() throws CreateException, EJBException {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try {
      // A failed lookup is rethrown as EJBException before any bean is built.
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      // Get the repository corresponding to the item
      if (repository instanceof GenericSecuredRepository) {
        repository = ((GenericSecuredRepository) repository).getRepository();
      }

      // Get the item descriptor corresponding to the item
      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "agentDef");
    } catch (DataModelException e) {
      throw new EJBException(e);
    }

    // The returned bean has no id and is kept only in memory.
    AgentDef beanObject = new _AgentDef_BeanImpl();
    return beanObject;
  }

  /**
   * Note: This create method behaves the same as the zero-arg create method.
   **/
  public AgentDef create(String pId) throws CreateException, EJBException {
    // pId is ignored, so the bean's id stays null until setId is called.
    return create();
  }

  /**
   * The bean case does not look up instances; this method always throws.
   * @param primaryKey the value of the 'id' property in the bean
   * @throws ObjectNotFoundException always.
   **/
  public AgentDef findByPrimaryKey(String primaryKey) throws FinderException, EJBException {
    throw new ObjectNotFoundException();
  }

  /**
   * Does nothing in the bean case. A caller should call the
   * remove() method on the bean instance to be removed.
   **/
  public void remove(Object primaryKey) throws RemoveException, EJBException {
  }
}
