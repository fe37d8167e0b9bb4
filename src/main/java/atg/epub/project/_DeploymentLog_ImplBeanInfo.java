/*
 * Describes the DeploymentLog bean to introspection by passing one fixed set of descriptors to the
 * BeanInfoImpl superclass, and keeps no state of its own beyond what that superclass holds. The
 * constructor builds one bean descriptor for the type and fourteen property descriptors. Each of
 * them names DeploymentLog.class and the atg.epub.PublishingRepositoryResources bundle, and all of
 * them go up in a single super call. Each descriptor carries an Object array of alternating
 * attribute keys and values, so keys sit at even indexes and their values at the odd index right
 * after. Nothing is worked out at run time except the result of the deserialize call, so changing
 * the item's properties means editing these literals.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 * An item descriptor implementation BeanInfo for DeploymentLog
 */
public class _DeploymentLog_ImplBeanInfo
  extends BeanInfoImpl
  {

  /**
   * The constructor declares IntrospectionException, so any code that builds this BeanInfo must
   * catch or pass it on; the super call is its only work. Properties are listed alphabetically by
   * name: six of type string (actor, delimitedProjectIds, delimiter, deploymentId, id,
   * targetName), three timestamp (beginTime, endTime, logTime), three enumerated (deploymentMode,
   * deploymentType, status) and two int (strictFileOps, strictRepoOps). Only id sets IsIdProperty
   * to TRUE. Every property is queryable, cacheable, readable and writable, and none is required,
   * multi-valued, a collection, derived or cascading.
   */
  public _DeploymentLog_ImplBeanInfo()
    throws IntrospectionException
  {
    // The bean descriptor's attribute array holds three pairs: a DisplaySortString, the
    // SupportedQueries value returned by deserialize from the hex string, and the resourceBundle
    // name. In each property descriptor, the first boolean after the null argument is true only
    // for delimitedProjectIds, delimiter, deploymentId and id, and false for the other ten. For
    // deploymentMode and targetName, the text arguments after the bundle repeat the property name,
    // while the others use readable labels. When adding a property, keep this argument order and
    // add complete key and value pairs; an odd-length array would leave its last key with no
    // value.
    super( new BeanDescriptorImpl
      ( DeploymentLog.class,
        "atg.epub.PublishingRepositoryResources", 
      "Deployment log", "itemDescriptorDeploymentLog", 
      "Deployment log", null, false, false, false, 
        new Object[] {
              "atg.datamodel.DisplaySortString", "deployment log",
          "atg.repository.query.SupportedQueries", deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),
              "resourceBundle", "atg.epub.PublishingRepositoryResources"
        } )  , new  PropertyDescriptorImpl[] {
      new PropertyDescriptorImpl ("actor",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Actor", "deploymentActor", "Actor", null, false, false, false, null, 
          false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", 
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived", 
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable", 
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", 
        Boolean.TRUE, "atg.datamodel.TypeName", "string", "resourceBundle", "atg.epub.PublishingRepositoryResources"              
            } ),
    new PropertyDescriptorImpl ("beginTime",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Deployment begin", "deploymentBeginTime", 
        "Deployment begin", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "timestamp", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("delimitedProjectIds",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Delimited project IDs", "delimitedProjectIds", 
        "Delimited project IDs", null, true, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "string", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("delimiter",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Delimiter", "delimiter", 
        "Delimiter", null, true, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "string", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }),
    new PropertyDescriptorImpl ("deploymentId",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Deployment Id", "deploymentId", 
        "Deployment Id", null, true, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "string", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("deploymentMode",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "deploymentMode", "deploymentMode", 
        "deploymentMode", null, false, false, false, null, false, false, 
            new Object[] {
        "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "enumerated", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("deploymentType",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Deployment Type", "deploymentType", 
        "Deployment Type", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "enumerated", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("endTime",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Deployment end", "deploymentEndTime", 
        "Deployment end", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "timestamp", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("id",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Log id", "deploymentLogId", 
        "Log id", null, true, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.TRUE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "string", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("logTime",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Deployment log time", "deploymentLogTime", 
        "Deployment log time", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "timestamp", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("status",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Status", "status", 
        "Status", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "enumerated", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("strictFileOps",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Strict repository update operations", "strictFileOps", 
        "Strict repository update operations", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "int", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("strictRepoOps",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "Strict file update operations", "strictRepoOps", 
        "Strict file update operations", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "int", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            }), 
    new PropertyDescriptorImpl ("targetName",
        DeploymentLog.class, "atg.epub.PublishingRepositoryResources", "targetName", "targetName", 
        "targetName", null, false, false, false, null, false, false, 
            new Object[] {
                "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable", Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty", Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable",
        Boolean.TRUE, "atg.datamodel.IsRequired", Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable",
        Boolean.TRUE, "atg.datamodel.TypeName", "string", "resourceBundle", "atg.epub.PublishingRepositoryResources"
            })
  });
  }
}
