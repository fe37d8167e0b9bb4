/*
 * Shared base for TransportDef forms; copyTo copies jndiName, rmiURI and transportType into
 * another TransportDef.
 */
package atg.epub.project;

public abstract class _TransportDef_Impl implements atg.epub.project.pv.TransportDef_PV, java.io.Serializable {

    public boolean isRemoved() throws javax.ejb.EJBException { return false; }

    public String _getItemDescriptorName() {
        return "transportDef";
    }

    public Class _getObjectInterfaceClass() {
        return atg.epub.project.TransportDef.class;
    }

    public void copyTo(atg.epub.project.TransportDef destination)
       throws javax.ejb.EJBException
    {
        // Id and version are not copied, so the destination keeps its own identity.
        destination.setJndiName(getJndiName());
        destination.setRmiURI(getRmiURI());
        destination.setTransportType(getTransportType());
    }

}
