/*
 * Repository-backed home for TransportDef that resolves the secured publishing repository and the
 * transportDef descriptor into static fields. It then creates, finds, removes and wraps items
 * through RJSupport. The static sFactory turns each RepositoryItem into a _TransportDef_ReposImpl,
 * and every create, find and wrap result passes through it.
 */
package atg.epub.project;

public class _TransportDefHome_ReposImpl extends _TransportDefHome_Impl 
    {
    private static final long serialVersionUID = 1L;

    _TransportDefHome_ReposImpl()
        throws atg.datamodel.DataModelException
    {
        // The fields set here are static, so each construction reassigns them for every instance
        // and for every user of sFactory; until one instance is built, they stay null.
        sRepository = atg.repository.tojava.runtime.RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        sItemDescriptor = atg.repository.tojava.runtime.RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "transportDef");
    }

    public static atg.repository.Repository sRepository;
    public static atg.repository.RepositoryItemDescriptor sItemDescriptor;
    public static atg.repository.tojava.runtime.RepositoryItemObjectFactory sFactory = new atg.repository.tojava.runtime.RepositoryItemObjectFactory() 
        {
            public Object wrap(atg.repository.RepositoryItem pRepositoryItem, boolean pNewlyCreated) {
                if (pRepositoryItem == null) {
                    return null;
                } else {
                    // The newly-created flag given to the wrapper comes from the item's
                    // isTransient, not from the pNewlyCreated argument.
                    return new _TransportDef_ReposImpl(pRepositoryItem, pRepositoryItem.isTransient());
                }
            }
        };

    public TransportDef create()
        throws javax.ejb.CreateException, javax.ejb.EJBException
    {
        return (TransportDef)atg.repository.tojava.runtime.RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "transportDef", sFactory);
    }
    
    public TransportDef create(String id)
    throws javax.ejb.CreateException, javax.ejb.EJBException
	{
		return (TransportDef)atg.repository.tojava.runtime.RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", 
                                                                                         "transportDef", id, sFactory);
	}

    
    public atg.epub.project.TransportDef findByPrimaryKey(java.lang.String primaryKey)
        throws javax.ejb.FinderException, javax.ejb.EJBException
    {
        return (atg.epub.project.TransportDef)atg.repository.tojava.runtime.RJSupport.findByRepositoryId(primaryKey, sRepository, "transportDef", sFactory);
    }
    
    /**
     * Keeps the input order and yields one entry per item, with null for any null item; a null
     * collection throws NullPointerException at iterator().
     */
    public java.util.Collection wrapRepositoryItems(java.util.Collection pRepositoryItems) {
    	java.util.Collection coll = new java.util.ArrayList();
		java.util.Iterator it = pRepositoryItems.iterator(); 
		while (it.hasNext()) {
			coll.add(wrapRepositoryItem((atg.repository.RepositoryItem) it.next()));
		}
		return coll;
    }
    
	public TransportDef wrapRepositoryItem(
			atg.repository.RepositoryItem pRepositoryItem) {
		// Always passes false, although sFactory derives the flag from the item itself.
		return (atg.epub.project.TransportDef) sFactory.wrap(pRepositoryItem, false);
	}


    public void remove(Object primaryKey)
        throws javax.ejb.RemoveException, javax.ejb.EJBException
    {
        atg.repository.tojava.runtime.RJSupport.removeInstance(sRepository, primaryKey, "transportDef", "atg.epub.project.TransportDef");  
    }

}
