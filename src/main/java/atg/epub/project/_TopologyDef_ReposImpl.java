/*
 * Wraps a single repository item as a TopologyDef object: reads go straight to the wrapped item
 * through RJSupport, while writes go to a mutable item obtained lazily. Every setter, remove and
 * writeInstance first calls prepareInstanceForWrite, which fills mMutableItem once and reuses it
 * afterwards. Changes therefore accumulate on that one mutable item until writeInstance stores it
 * in the repository held by _TopologyDefHome_ReposImpl.sRepository. Equality, hash code and
 * primary key all come from the wrapped item.
 */
package atg.epub.project;

public class _TopologyDef_ReposImpl extends _TopologyDef_Impl implements atg.repository.tojava.runtime.RepositoryItemWrapper, atg.repository.tojava.runtime.RJRepositoryObject {
    private static final long serialVersionUID = 1L;

    /**
     * True until the first successful writeInstance; it is passed to RJSupport.writeInstance so
     * that call can tell the first write of a new item from later ones.
     */
    boolean mNewlyCreated;

    public boolean isNewlyCreated() { return mNewlyCreated; }

    atg.repository.RepositoryItem mItem;
    /**
     * Null until a write is prepared; _isMutable reports whether it has been set.
     */
    atg.repository.MutableRepositoryItem mMutableItem;

    _TopologyDef_ReposImpl(atg.repository.RepositoryItem pRepositoryItem, boolean pNewlyCreated) {
        mItem = pRepositoryItem;
        mNewlyCreated = pNewlyCreated;
        // A newly created item that is already mutable is used as its own writable form, so
        // prepareInstanceForWrite skips RJSupport for it. A non-mutable new item leaves
        // mMutableItem null.
        if (mNewlyCreated) {
            if (mItem instanceof atg.repository.MutableRepositoryItem) {
                mMutableItem = (atg.repository.MutableRepositoryItem)mItem;
            }
        }
    }

    /**
     * Wraps an existing item: mNewlyCreated stays false and mMutableItem stays null until the
     * first write.
     */
    _TopologyDef_ReposImpl(atg.repository.RepositoryItem pRepositoryItem) {
        mItem = pRepositoryItem;
    }

    public String toString() {
        return super.toString() + "[item=" + mItem + "]";
    }

    public atg.repository.RepositoryItem _getRepositoryItem() {
        return mItem;
    }

    public Object getPropertyValue(String propertyName) {
        return atg.repository.tojava.runtime.RJSupport.getPropertyValue(mItem, propertyName);
    }

    public void setPropertyValue(String propertyName, Object value)
        throws javax.ejb.EJBException
    {
        prepareInstanceForWrite();
        atg.repository.tojava.runtime.RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
    }

    public String getId()
        throws javax.ejb.EJBException
    {
        return (String)(java.lang.String)atg.repository.tojava.runtime.RJSupport.getPropertyValue(mItem, "id");
    }

    public void setId(String pId)
        throws javax.ejb.EJBException
    {
        prepareInstanceForWrite();
        atg.repository.tojava.runtime.RJSupport.setPropertyValue(mMutableItem, atg.repository.tojava.runtime.RJSupport.toObject(pId), "id", "atg.epub.project.TopologyDef");
    }

    public boolean isPrimary()
        throws javax.ejb.EJBException
    {
        return atg.repository.tojava.runtime.RJSupport.toBoolean("atg.epub.project.TopologyDef", "primary", atg.repository.tojava.runtime.RJSupport.getPropertyValue(mItem, "primary"));
    }

    public boolean getHasPrimary()
        throws javax.ejb.EJBException
    {
        // Reports whether primary has any stored value at all, so callers can check for an unset
        // primary before relying on the converted result of isPrimary.
        return atg.repository.tojava.runtime.RJSupport.getPropertyValue(mItem, "primary") != null;
    }

    public void setPrimary(boolean pPrimary)
        throws javax.ejb.EJBException
    {
        prepareInstanceForWrite();
        atg.repository.tojava.runtime.RJSupport.setPropertyValue(mMutableItem, atg.repository.tojava.runtime.RJSupport.toObject(pPrimary), "primary", "atg.epub.project.TopologyDef");
    }

    public void setHasPrimary(boolean pHasPrimary)
        throws javax.ejb.EJBException
    {
        // Only false has an effect: it clears primary by storing null. Passing true leaves the
        // item untouched and sets no value.
        if (!pHasPrimary) {
            prepareInstanceForWrite();
            atg.repository.tojava.runtime.RJSupport.setPropertyValue(mMutableItem, null, "primary", "atg.epub.project.TopologyDef");
        }
    }

    public java.util.List getTargets()
        throws javax.ejb.EJBException
    {
        // Each TargetDef in the returned list is built by _TargetDefHome_ReposImpl.sFactory from
        // the item's target items.
        return atg.repository.tojava.runtime.RJSupport.getRepositoryItemListPropertyValue(mItem, "targets", _TargetDefHome_ReposImpl.sFactory, atg.epub.project.TargetDef.class);
    }

    public void setTargets(java.util.List pTargets)
        throws javax.ejb.EJBException
    {
        prepareInstanceForWrite();
        atg.repository.tojava.runtime.RJSupport.setRepositoryItemListPropertyValue(mMutableItem, pTargets, "targets", "atg.epub.project.TopologyDef", atg.epub.project.TargetDef.class);
    }

    public int getVersion()
        throws javax.ejb.EJBException
    {
        // No setter exists for version, so this wrapper can read it but never change it.
        return atg.repository.tojava.runtime.RJSupport.toInteger("atg.epub.project.TopologyDef", "version", atg.repository.tojava.runtime.RJSupport.getPropertyValue(mItem, "version"));
    }

    public boolean getHasVersion()
        throws javax.ejb.EJBException
    {
        return atg.repository.tojava.runtime.RJSupport.getPropertyValue(mItem, "version") != null;
    }

    public boolean isRemoved()
        throws javax.ejb.EJBException
    {
        return atg.repository.tojava.runtime.RJSupport.isRemoved(mItem);
    }

    public void writeInstance()
        throws javax.ejb.EJBException
    {
        prepareInstanceForWrite();
        atg.repository.tojava.runtime.RJSupport.writeInstance(atg.epub.project._TopologyDefHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.TopologyDef");
        // Cleared only after RJSupport.writeInstance returns, so if that call throws, the next
        // call still treats the item as newly created.
        mNewlyCreated = false;
    }

    public void prepareInstanceForWrite()
        throws javax.ejb.EJBException
    {
        // The guard makes the RJSupport call happen at most once per wrapper, so repeated setters
        // share one mutable item.
        if (mMutableItem == null) {
            mMutableItem = atg.repository.tojava.runtime.RJSupport.prepareInstanceForWrite(atg.epub.project._TopologyDefHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.TopologyDef");
        }
    }

    public boolean _isMutable() {
        return mMutableItem != null;
    }

    /**
     * Returns the repository-backed home, while _getBeanHome returns the plain bean home for the
     * same type from EPubHomes.
     */
    public javax.ejb.EJBLocalHome getEJBLocalHome() {
        return atg.epub.project.EPubHomes.reposImpl.mTopologyDefHome;
    }

    public javax.ejb.EJBLocalHome _getBeanHome() {
        return atg.epub.project.EPubHomes.beanImpl.mTopologyDefHome;
    }

    public Object getPrimaryKey() {
        return mItem.getRepositoryId();
    }

    public boolean isIdentical(javax.ejb.EJBLocalObject obj) {
        if (obj instanceof _TopologyDef_ReposImpl) {
            return atg.repository.tojava.runtime.RJSupport.isSameInstance(mItem, (((_TopologyDef_ReposImpl)obj).mItem));
        } else {
            return false;
        }
    }

    /**
     * isIdentical compares through RJSupport.isSameInstance, whereas equals and hashCode both rely
     * on the item's own equals and hashCode, which keeps those two consistent for hash-based
     * collections.
     */
    public boolean equals(Object obj) {
        if (obj instanceof _TopologyDef_ReposImpl) {
            return mItem.equals(((_TopologyDef_ReposImpl)obj).mItem);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return mItem.hashCode();
    }

    public void remove()
        throws javax.ejb.EJBException
    {
        prepareInstanceForWrite();
        // Removal runs against the mutable form and the topologyDef item descriptor in the shared
        // repository.
        atg.repository.tojava.runtime.RJSupport.removeInstance(_TopologyDefHome_ReposImpl.sRepository, mMutableItem, "topologyDef", "atg.epub.project.TopologyDef");  
    }

}
