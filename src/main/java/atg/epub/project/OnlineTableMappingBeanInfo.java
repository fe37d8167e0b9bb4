/*
 * Supplies JavaBeans introspection metadata for OnlineTableMapping by handing fixed descriptors to
 * BeanInfoImpl in a single constructor call. A bean descriptor carries display text, the resource
 * bundle name and a list of attribute key/value pairs. Five property descriptors (id, prefix,
 * suffix, type, version) each carry an attribute list of the same shape. Nothing is computed at
 * run time beyond deserializing one embedded value, so changing how a property is described means
 * editing its literal descriptor here.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 * Declares no fields or methods of its own, so all bean and property information that callers read
 * comes from BeanInfoImpl as built from these descriptors. The constructor declares the checked
 * IntrospectionException, so any code that instantiates this class must handle it.
 */
public class OnlineTableMappingBeanInfo extends BeanInfoImpl
{
  //---------------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------------

  public OnlineTableMappingBeanInfo()
    throws IntrospectionException
  {
    // The attribute arrays are flat alternating key/value lists, so every key must be followed by
    // exactly one value; adding or dropping a single element shifts every later pair. In the bean
    // array, the value for the SupportedQueries key is built by deserialize from an embedded hex
    // string instead of a literal. The property arrays differ in only a few entries: id has
    // IsIdProperty TRUE, type has TypeName enumerated, and version has TypeName int and IsWritable
    // FALSE, while the rest are strings. All five are queryable, cacheable and not required. id
    // and version pass true in the first boolean argument, the others false.
    super(new BeanDescriptorImpl(OnlineTableMapping.class, "atg.epub.PublishingRepositoryResources",
      "Online Table Mapping", "itemDescriptorOnlineTableMapping", "Online Table Mapping",
      null, false, false, false,
      new Object[] { "atg.datamodel.DisplaySortString", 
      "online table mapping", 
      "atg.repository.query.SupportedQueries", 
      deserialize(
      "aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),
      "categoryInfoPriority", "20", "resourceBundle", "atg.epub.PublishingRepositoryResources",
      "categoryBasicsPriority",
      "10" }),
      new PropertyDescriptorImpl[] {
      new PropertyDescriptorImpl("id", OnlineTableMapping.class, "atg.epub.PublishingRepositoryResources", "Table Mapping ID", "tableMappingId",
        "Table Mapping ID", null, true, false, false,
        null, false, false, 
        new Object[] { "atg.datamodel.IsCascadeDelete",
        Boolean.FALSE, "atg.datamodel.IsCascadeInsert",
        Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable",
        Boolean.TRUE, "atg.datamodel.IsCollectionOrMap",
        Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty",
        Boolean.TRUE, "atg.datamodel.IsMultiValued",
        Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
        Boolean.FALSE, "atg.datamodel.IsReadable",
        Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
        "string", "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
      new PropertyDescriptorImpl("prefix", OnlineTableMapping.class, "atg.epub.PublishingRepositoryResources", "Prefix", "prefix",
        "Prefix", null, false, false, false,
        null, false, false, 
        new Object[] { "atg.datamodel.IsCascadeDelete",
        Boolean.FALSE, "atg.datamodel.IsCascadeInsert",
        Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable",
        Boolean.TRUE, "atg.datamodel.IsCollectionOrMap",
        Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty",
        Boolean.FALSE, "atg.datamodel.IsMultiValued",
        Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
        Boolean.FALSE, "atg.datamodel.IsReadable",
        Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
        "string", "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
      new PropertyDescriptorImpl("suffix", OnlineTableMapping.class, "atg.epub.PublishingRepositoryResources", "Suffix", "suffix",
        "Suffix", null, false, false, false,
        null, false, false, 
        new Object[] { "atg.datamodel.IsCascadeDelete",
        Boolean.FALSE, "atg.datamodel.IsCascadeInsert",
        Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable",
        Boolean.TRUE, "atg.datamodel.IsCollectionOrMap",
        Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty",
        Boolean.FALSE, "atg.datamodel.IsMultiValued",
        Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
        Boolean.FALSE, "atg.datamodel.IsReadable",
        Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
        "string", "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
      new PropertyDescriptorImpl("type", OnlineTableMapping.class, "atg.epub.PublishingRepositoryResources", "Table Mapping type", "tableMappingType",
        "Table Mapping type", null, false, false, false,
        null, false, false, 
        new Object[] { "atg.datamodel.IsCascadeDelete",
        Boolean.FALSE, "atg.datamodel.IsCascadeInsert",
        Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable",
        Boolean.TRUE, "atg.datamodel.IsCollectionOrMap",
        Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty",
        Boolean.FALSE, "atg.datamodel.IsMultiValued",
        Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
        Boolean.FALSE, "atg.datamodel.IsReadable",
        Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
        "enumerated", "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
      new PropertyDescriptorImpl("version", OnlineTableMapping.class, "atg.epub.PublishingRepositoryResources", "Version", "version",
        "Version", null, true, false, false,
        null, false, false, 
        new Object[] { "atg.datamodel.IsCascadeDelete",
        Boolean.FALSE, "atg.datamodel.IsCascadeInsert",
        Boolean.FALSE, "atg.datamodel.IsCascadeUpdate",
        Boolean.FALSE, "atg.datamodel.IsCacheable",
        Boolean.TRUE, "atg.datamodel.IsCollectionOrMap",
        Boolean.FALSE, "atg.datamodel.IsDerived",
        Boolean.FALSE, "atg.datamodel.IsIdProperty",
        Boolean.FALSE, "atg.datamodel.IsMultiValued",
        Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
        Boolean.FALSE, "atg.datamodel.IsReadable",
        Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.FALSE, "atg.datamodel.TypeName",
        "int", "resourceBundle", "atg.epub.PublishingRepositoryResources" })
    });
  }
}
