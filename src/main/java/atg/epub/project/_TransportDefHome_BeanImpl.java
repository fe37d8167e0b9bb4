/*
 * Home for TransportDef objects that exist only in memory: create returns a new
 * _TransportDef_BeanImpl, lookups by key always fail, and removal does nothing.
 */
package atg.epub.project;

public class _TransportDefHome_BeanImpl extends _TransportDefHome_Impl 
    {
    private static final long serialVersionUID = 1L;

    _TransportDefHome_BeanImpl()
        throws javax.ejb.EJBException
    {
    }

    public TransportDef create()
        throws javax.ejb.CreateException, javax.ejb.EJBException
    {
        atg.repository.Repository repository = null;
        atg.repository.RepositoryItemDescriptor itemDesc = null;
        try {
            // The repository and item descriptor lookups run before the bean is made, so a
            // DataModelException from either one aborts create as an EJBException. A secured
            // repository is unwrapped to the one it guards before the descriptor lookup.
            repository = atg.repository.tojava.runtime.RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
            if (repository instanceof atg.adapter.secure.GenericSecuredRepository) {
                repository = ((atg.adapter.secure.GenericSecuredRepository)repository).getRepository();
            }
            itemDesc = atg.repository.tojava.runtime.RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "transportDef");
        } catch (atg.datamodel.DataModelException dme) {
            throw new javax.ejb.EJBException(dme);
        }

        atg.epub.project.TransportDef beanObject = new _TransportDef_BeanImpl();
        return beanObject;
    }

    public TransportDef create(String id)
        throws javax.ejb.CreateException, javax.ejb.EJBException
    {
        // Delegates to create(), so the id argument is not applied to the new bean.
        return create();
    }

    public atg.epub.project.TransportDef findByPrimaryKey(java.lang.String primaryKey)
        throws javax.ejb.FinderException, javax.ejb.EJBException
    {
        throw new javax.ejb.ObjectNotFoundException();
    }

    public void remove(Object primaryKey)
        throws javax.ejb.RemoveException, javax.ejb.EJBException
    {
        
    }

}
