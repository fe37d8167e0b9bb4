package atg.epub.project;

import atg.epub.project.pv.TableMapping_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 *
 * _TableMapping_Impl is the common base class that backs TableMapping for
 * either the repository-based version _TableMapping_ReposImpl or the
 * bean-based version _TableMapping_BeanImpl.
 *
 * It implements TableMapping_PV so that either the bean-like or
 * repository-like implementation can be referenced with a single class
 * identifier.
 */


public abstract class _TableMapping_Impl
implements TableMapping_PV, Serializable
{

    /**
     *
     * The base implementation never reports the instance as removed;
     * the repository-based implementation checks the underlying item.
     */

    public boolean isRemoved ()
    throws EJBException
    {
        return false;
    }

    /**
     * Both the bean and the repository wrapper report "tableMapping" here.
     */
    public String _getItemDescriptorName()
    {
        return "tableMapping";
    }

    public Class _getObjectInterfaceClass()
    {
        return TableMapping.class;
    }

    /**
     * Only the type is copied. The id and the version are left as they are on the destination.
     */
    public void copyTo (TableMapping destination) throws EJBException
    {

        destination.setType(getType());
    }

}
