/*
 * Describes the OnlineTableMapping item for JavaBeans-style introspection. The no-argument
 * constructor hands the superclass two things: one bean descriptor carrying the item's display
 * names, resource bundle and item-level attributes, and one property descriptor each for id,
 * prefix, suffix, type and version. All descriptive data is literal, so this class keeps no state
 * of its own. The property set mirrors the bean and repository implementations. Version is the
 * only property marked not writable, which matches those classes: they define getVersion but no
 * setVersion.
 */
package atg.epub.project;

import java.beans.PropertyDescriptor;

/**
 * <p>
 * Instances of this class describe an OnlineTableMapping repository item in terms of
 * its properties.
 * </p>
 * 
 * @see OnlineTableMapping
 */
public class _OnlineTableMapping_ImplBeanInfo
    extends atg.repository.tojava.runtime.BeanInfoImpl
{
  /**
   * The class name is the Impl class name plus BeanInfo, the convention java.beans.Introspector
   * uses to find explicit bean info for _OnlineTableMapping_Impl, so renaming either class breaks
   * that lookup. Nothing here catches IntrospectionException, so a failure while building any
   * descriptor aborts the whole bean info.
   */
  public _OnlineTableMapping_ImplBeanInfo() throws java.beans.IntrospectionException
  {
    // Arguments after the bean class are the resource bundle, display name, its resource key,
    // short description, a null icon and three false flags. Item attributes follow as alternating
    // name/value entries, five pairs here, so a missing entry would shift every later pairing. The
    // SupportedQueries value is produced by deserialize from a hex string each time this class is
    // constructed. The five property descriptors use the same pairing. Only id sets IsIdProperty,
    // and type's TypeName "enumerated" matches the repository wrapper's TableMappingType lookup.
    // The cast via Object lets the PropertyDescriptorImpl array be passed as PropertyDescriptor[].
    super(new atg.repository.tojava.runtime.BeanDescriptorImpl(
        OnlineTableMapping.class, "atg.epub.PublishingRepositoryResources",
        "Online Table Mapping",
        "itemDescriptorOnlineTableMapping",
        "Online Table Mapping",
        null,
        false, false, false, 
        new Object[] {
          "atg.datamodel.DisplaySortString",
          "online table mapping",
          "atg.repository.query.SupportedQueries",
          deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),
          "categoryInfoPriority",
          "20",
          "resourceBundle",
          "atg.epub.PublishingRepositoryResources",
          "categoryBasicsPriority",
          "10", }
      ),
     (PropertyDescriptor[])(Object)new atg.repository.tojava.runtime.PropertyDescriptorImpl[] {
      new atg.repository.tojava.runtime.PropertyDescriptorImpl("id",
          // bean class
          OnlineTableMapping.class, 
          // resource bundle
          "atg.epub.PublishingRepositoryResources",
          // display name
          "Table Mapping ID",
          // display name resource
          "tableMappingId",
          // short description
          "Table Mapping ID",
          // icon
          null,
          // expert
          true, 
          // hidden
          false, 
          // preferred
          false, 
          // visual identity
          null, 
          // minimal 
          false, 
          // required
          false, 
          // explicit attributes
          new Object[] {
            "atg.datamodel.IsCascadeDelete",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeInsert",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeUpdate",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCacheable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsCollectionOrMap",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsDerived",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsIdProperty",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsMultiValued",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsQueryable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsRequired",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsReadable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsWritable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.TypeName",
            "string",
            "resourceBundle",
            "atg.epub.PublishingRepositoryResources",
          }
          ),
      new atg.repository.tojava.runtime.PropertyDescriptorImpl("prefix",
          // bean class
          OnlineTableMapping.class, 
          // resource bundle
          "atg.epub.PublishingRepositoryResources",
          // display name
          "Prefix",
          // display name resource
          "prefix",
          // short description
          "Prefix",
          // icon
          null,
          // expert
          false, 
          // hidden
          false, 
          // preferred
          false, 
          // visual identity
          null, 
          // minimal 
          false, 
          // required
          false, 
          // explicit attributes
          new Object[] {
            "atg.datamodel.IsCascadeDelete",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeInsert",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeUpdate",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCacheable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsCollectionOrMap",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsDerived",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsIdProperty",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsMultiValued",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsQueryable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsRequired",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsReadable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsWritable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.TypeName",
            "string",
            "resourceBundle",
            "atg.epub.PublishingRepositoryResources",
          }
          ),
      new atg.repository.tojava.runtime.PropertyDescriptorImpl("suffix",
          // bean class
          OnlineTableMapping.class, 
          // resource bundle
          "atg.epub.PublishingRepositoryResources",
          // display name
          "Suffix",
          // display name resource
          "suffix",
          // short description
          "Suffix",
          // icon
          null,
          // expert
          false, 
          // hidden
          false, 
          // preferred
          false, 
          // visual identity
          null, 
          // minimal 
          false, 
          // required
          false, 
          // explicit attributes
          new Object[] {
            "atg.datamodel.IsCascadeDelete",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeInsert",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeUpdate",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCacheable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsCollectionOrMap",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsDerived",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsIdProperty",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsMultiValued",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsQueryable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsRequired",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsReadable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsWritable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.TypeName",
            "string",
            "resourceBundle",
            "atg.epub.PublishingRepositoryResources",
          }
          ),
      new atg.repository.tojava.runtime.PropertyDescriptorImpl("type",
          // bean class
          OnlineTableMapping.class, 
          // resource bundle
          "atg.epub.PublishingRepositoryResources",
          // display name
          "Table Mapping type",
          // display name resource
          "tableMappingType",
          // short description
          "Table Mapping type",
          // icon
          null,
          // expert
          false, 
          // hidden
          false, 
          // preferred
          false, 
          // visual identity
          null, 
          // minimal 
          false, 
          // required
          false, 
          // explicit attributes
          new Object[] {
            "atg.datamodel.IsCascadeDelete",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeInsert",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeUpdate",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCacheable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsCollectionOrMap",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsDerived",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsIdProperty",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsMultiValued",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsQueryable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsRequired",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsReadable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsWritable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.TypeName",
            "enumerated",
            "resourceBundle",
            "atg.epub.PublishingRepositoryResources",
          }
          ),
      new atg.repository.tojava.runtime.PropertyDescriptorImpl("version",
          // bean class
          OnlineTableMapping.class, 
          // resource bundle
          "atg.epub.PublishingRepositoryResources",
          // display name
          "Version",
          // display name resource
          "version",
          // short description
          "Version",
          // icon
          null,
          // expert
          true, 
          // hidden
          false, 
          // preferred
          false, 
          // visual identity
          null, 
          // minimal 
          false, 
          // required
          false, 
          // explicit attributes
          new Object[] {
            "atg.datamodel.IsCascadeDelete",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeInsert",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCascadeUpdate",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsCacheable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsCollectionOrMap",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsDerived",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsIdProperty",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsMultiValued",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsQueryable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsRequired",
            java.lang.Boolean.FALSE,
            "atg.datamodel.IsReadable",
            java.lang.Boolean.TRUE,
            "atg.datamodel.IsWritable",
            java.lang.Boolean.FALSE,
            "atg.datamodel.TypeName",
            "int",
            "resourceBundle",
            "atg.epub.PublishingRepositoryResources",
          }
          ),
      }
    );
  }
}
