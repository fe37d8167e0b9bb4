/*
 * In-memory TransportDef that keeps its values in plain fields with no repository item behind it.
 * Write, prepare and remove do nothing, it always reports itself mutable, and identity is
 * reference equality. Its two home accessors point at the bean and repository homes in EPubHomes.
 */
package atg.epub.project;

public class _TransportDef_BeanImpl extends _TransportDef_Impl implements atg.repository.tojava.runtime.RJBeanObject {
    private static final long serialVersionUID = 1L;

    String mId;
       public String getId() { return mId; }
       public void setId(String value) { mId = value; }

    String mJndiName;
       public String getJndiName() { return mJndiName; }
       public void setJndiName(String value) { mJndiName = value; }

    String mRmiURI;
       public String getRmiURI() { return mRmiURI; }
       public void setRmiURI(String value) { mRmiURI = value; }

    TransportDefEnumTransportType mTransportType;
       public TransportDefEnumTransportType getTransportType() { return mTransportType; }
       public void setTransportType(TransportDefEnumTransportType value) { mTransportType = value; }

    int mVersion;
    /**
     * No setter for version exists here, so through this class's methods mVersion stays 0 while
     * getHasVersion reports true.
     */
    boolean mHasVersion = true;

       public int getVersion() { return mVersion; }
       public boolean getHasVersion() throws javax.ejb.EJBException { return mHasVersion; }

    public void writeInstance() throws javax.ejb.EJBException {
    }

    public void prepareInstanceForWrite() throws javax.ejb.EJBException {
    }

    public boolean _isMutable() { return true; }

    public javax.ejb.EJBLocalHome getEJBLocalHome() {
        return atg.epub.project.EPubHomes.beanImpl.mTransportDefHome;
    }

    public javax.ejb.EJBLocalHome _getRepositoryHome() {
        return atg.epub.project.EPubHomes.reposImpl.mTransportDefHome;
    }

    public Object getPrimaryKey() throws javax.ejb.EJBException {
        // A bean has no repository id, so the key request is handed to
        // RJSupport.cantCallGetPrimaryKeyOnBean.
        return atg.repository.tojava.runtime.RJSupport.cantCallGetPrimaryKeyOnBean();
    }

    public boolean isIdentical(javax.ejb.EJBLocalObject obj) {
        return obj == this;
    }

    public void remove()
        throws javax.ejb.RemoveException
    {
    }

}
