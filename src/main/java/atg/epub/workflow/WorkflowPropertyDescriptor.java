package atg.epub.workflow;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.Iterator;
import java.util.Set;

/**
 * Read-only property that resolves the workflow instance identified by
 * the item's workflowId, for project and process items.
 * Querying on this property is not legal.
 */
public class WorkflowPropertyDescriptor extends RepositoryPropertyDescriptor
{
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/WorkflowPropertyDescriptor.java#3 $$Change: 1174377 $";

    /**
     * Returned by getTypeName as this property's type name.
     */
    static final String TYPE_NAME = "workflow";
    /**
     * Property on the owning item that holds the id of the workflow instance to return.
     */
    static final String WORKFLOW_ID_PROPERTY = "workflowId";

    /**
     * Create an empty property descriptor.
     */
    public WorkflowPropertyDescriptor()
    {
        super();
    }

    /**
     * Create a WorkflowPropertyDescriptor with the specified name.
     */
    public WorkflowPropertyDescriptor(String pPropertyName)
    {
        super(pPropertyName);
    }

    /**
     * Create a WorkflowPropertyDescriptor with the specified name, type, and short description.
     */
    public WorkflowPropertyDescriptor(String pPropertyName, Class pPropertyType,
                                    String pShortDescription)
    {
        super(pPropertyName, pPropertyType, pShortDescription);
    }

    /**
     * This property is not queryable.
     */
    public boolean isQueryable()
    {
        // The value is computed on read, so it cannot appear in queries.
        return false;
    }

    /**
     * This property is not writable.
     */
    public boolean isWritable()
    {
        // The value is always derived and never stored, so it cannot be set.
        return false;
    }

    /**
     * Returns the workflow instance whose id matches the item's workflowId,
     * or null if there is none.
     */
    public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
    {
        // A missing workflowId yields null without touching the repository.
        String workflowId = (String) pItem.getPropertyValue(WORKFLOW_ID_PROPERTY);
        if (workflowId == null) return null;

        // could be a project or a process type
        Set inst = null;

        // only process and project items are handled; projects are
        // resolved through their process
        if (!pItem.getItemDescriptor().getItemDescriptorName().equals("process"))
        {
            // Any item type other than process or project yields null.
            if (! pItem.getItemDescriptor().getItemDescriptorName().equals("project"))
                return null;
            try
            {
                // A project is resolved through the process whose project property equals this
                // project's repository id.
                RepositoryView rv = pItem
                  .getRepository()
                  .getView("process");

                QueryBuilder qb = rv.getQueryBuilder();
                QueryExpression projExpr = qb.createPropertyQueryExpression("project");
                QueryExpression projIdExpr = qb.createConstantQueryExpression(pItem.getRepositoryId());
                Query q = qb.createComparisonQuery(projExpr, projIdExpr, QueryBuilder.EQUALS);

                RepositoryItem[] items = rv.executeQuery(q);
                // A project with no process is logged as a warning. inst stays null, so the method
                // returns null below.
                if ( (items == null) || (items.length == 0))
                {
                    ApplicationLogging logger = (ApplicationLogging) pItem.getRepository();
                    if (logger.isLoggingWarning())
                        logger.logWarning("Project with id " + pItem.getRepositoryId()
                                          + " is not associated with a process.");
                    inst = null;
                }
                else if (items.length != 1)
                {
                    // More than one process is ambiguous. The error is logged and null is returned
                    // rather than picking one.
                    if (((ApplicationLogging)pItem.getRepository()).isLoggingError())
                        ((ApplicationLogging)pItem.getRepository()).logError("Unexpected number of results");
                    return null;
                }
                else
                {
                    // With exactly one process, that process's instances are searched.
                    inst = (Set)items[0].getPropertyValue("workflowInstances");
                }
            }
            catch (RepositoryException e)
            {
                // A query failure is logged and yields null; it is not propagated to the caller.
                if (((ApplicationLogging)pItem.getRepository()).isLoggingError())
                    ((ApplicationLogging)pItem.getRepository()).logError(e);
                return null;
            }
        }
        else
        {
            // For a process item, its own instances are searched.
            inst = (Set) pItem.getPropertyValue("workflowInstances");
        }

        // A null set of instances yields null.
        if (inst != null) {
            Iterator iter = inst.iterator();
            RepositoryItem workflow = null;
            while (iter.hasNext()) {
                workflow = (RepositoryItem) iter.next();
                // Linear search; the first instance whose repository id equals workflowId is
                // returned.
                if (workflowId.equals(workflow.getRepositoryId())) {
                    return workflow;
                }
            }
        }
        return null;
    }

    /**
     * Returns the type of this property.
     */
    public String getTypeName()
    {
        return TYPE_NAME;
    }

    /**
     * The property type is always RepositoryItem.
     */
    public Class getPropertyType()
    {
        // Fixed type, regardless of what was passed to setPropertyType.
        return RepositoryItem.class;
    }

    public void setPropertyType(Class pClass)
    {
        // Any other type is rejected, so the stored type always matches getPropertyType.
        if (pClass != RepositoryItem.class)
            throw new IllegalArgumentException("workflow properties must be a atg.repository.RepositoryItem");
        super.setPropertyType(pClass);
    }

    /**
     * This property has no item descriptor; only null is accepted.
     */
    public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc)
    {
        // Null is accepted and ignored; the superclass setter is never called.
        if (pDesc != null)
            throw new IllegalArgumentException("assets properties must be a atg.repository.RepositoryItem");
    }
}
