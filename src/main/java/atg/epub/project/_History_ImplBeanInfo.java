/*
 * Supplies JavaBeans introspection metadata for the History type, built entirely in the
 * no-argument constructor and handed to the BeanInfoImpl superclass. That metadata is one bean
 * descriptor and seven property descriptors. Each descriptor names the resource bundle
 * atg.epub.PublishingRepositoryResources and carries an Object array laid out as alternating
 * attribute names and values, such as cacheability, queryability and a type name. A few values are
 * held as encoded strings and rebuilt through the inherited deserialize helper while the
 * constructor runs. The seven property names are the same strings the repository-backed History
 * wrapper passes to RJSupport when it reads and writes item properties.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 * Keeps no fields of its own; everything it reports is fixed when the superclass constructor
 * receives the descriptors below.
 */
public class _History_ImplBeanInfo
extends BeanInfoImpl
{
  /**
   * Declares IntrospectionException, so code that instantiates this BeanInfo directly must catch
   * or propagate it. Every argument is a literal or a deserialized constant, so each instance
   * describes History the same way and nothing depends on runtime input. The split hex argument is
   * joined with + into one compile-time constant before deserialize sees it, so its break points
   * carry no meaning.
   */
  public _History_ImplBeanInfo()
    throws IntrospectionException
  {
    // The first argument describes History itself: a display sort string of history, deserialized
    // values for references and supported queries, and priorities 20 and 10 for the info and
    // basics categories. The property array is in alphabetical order. All seven are cacheable,
    // queryable, readable, writable, not required, not derived and without cascades. They differ
    // as follows: actionParams is multi-valued, a collection, typed list, with a deserialized
    // default. id is the only ID property and the only one passing true after the first null.
    // timestamp is typed timestamp with a deserialized default. The rest are typed string.
    super
    (new BeanDescriptorImpl
       (History.class, "atg.epub.PublishingRepositoryResources", "History", "itemDescriptorHistory",
        "History", null, false, false, false,
        new Object[] {"atg.datamodel.DisplaySortString", "history", "references", deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000083f400000000000027372002a6174672e616461707465722e7574696c2e5265706f7369746f72795574696c73245265666572656e636513361dca96ec3ef20200034c00136d4974656d44657363726970746f724e616d657400124c6a6176612f6c616e672f537472696e673b4c000d6d50726f70657274794e616d6571007e00034c000f6d5265706f7369746f72794e616d6571007e0003787074000770726f6a656374740007686973746f7279707371007e000274000770726f63657373740007686973746f72797078"), "atg.repository.query.SupportedQueries", deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c75646573517565727953757070"
          +"6f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d617463684964517565727953757070"
          +"6f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f70657274795175657279457870726573"
          +"73696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f70657274795375"
          +"70706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f72746564"
          +"5b00126d54657874536561726368466f726d61747374001"
          + "35b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673b"
          +"add256e7e91d7b47020000787000000000"), "categoryInfoPriority", "20", "resourceBundle", "atg.epub.PublishingRepositoryResources", "categoryBasicsPriority", "10"})
     , new PropertyDescriptorImpl [] {
       new PropertyDescriptorImpl
         ("action", History.class, "atg.epub.PublishingRepositoryResources", "Action", "action", "Action",
          null, false, false, false, null, false, false, new Object[] {
          "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", Boolean.FALSE, "atg.datamodel.IsCacheable",
          Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived", Boolean.FALSE, "atg.datamodel.IsIdProperty",
          Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
          Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
          "string",  "resourceBundle", "atg.epub.PublishingRepositoryResources"})
       , new PropertyDescriptorImpl
         ("actionParams", History.class, "atg.epub.PublishingRepositoryResources", "Action parameters",
          "actionParams", "Action parameters", null, false, false, false, null, false, false, new Object[] {
          "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", Boolean.FALSE, "atg.datamodel.IsCacheable",
          Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.TRUE, "atg.datamodel.IsDerived", Boolean.FALSE, "atg.datamodel.IsIdProperty",
          Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.TRUE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
          Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.DefaultValue",
          deserialize("aced0005737200136a6176612e7574696c2e41727261794c6973747881d21d99c7619d03000149000473697a6578700000000077040000000a78"), "atg.datamodel.TypeName", "list",  "resourceBundle", "atg.epub.PublishingRepositoryResources"})
       , new PropertyDescriptorImpl
         ("actionType", History.class, "atg.epub.PublishingRepositoryResources", "Action type", "actionType",
          "Action type", null, false, false, false, null, false, false, new Object[] {
          "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", Boolean.FALSE, "atg.datamodel.IsCacheable",
          Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived", Boolean.FALSE, "atg.datamodel.IsIdProperty",
          Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
          Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
          "string",  "resourceBundle", "atg.epub.PublishingRepositoryResources"})
       , new PropertyDescriptorImpl
         ("description", History.class, "atg.epub.PublishingRepositoryResources", "Description", "description",
          "Description", null, false, false, false, null, false, false, new Object[] {
          "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", Boolean.FALSE, "atg.datamodel.IsCacheable",
          Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived", Boolean.FALSE, "atg.datamodel.IsIdProperty",
          Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
          Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
          "string",  "resourceBundle", "atg.epub.PublishingRepositoryResources"})
       , new PropertyDescriptorImpl
         ("id", History.class, "atg.epub.PublishingRepositoryResources", "History id", "historyId",
          "History id", null, true, false, false, null, false, false, new Object[] {
          "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", Boolean.FALSE, "atg.datamodel.IsCacheable",
          Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived", Boolean.FALSE, "atg.datamodel.IsIdProperty",
          Boolean.TRUE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
          Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
          "string",  "resourceBundle", "atg.epub.PublishingRepositoryResources"})
       , new PropertyDescriptorImpl
         ("profile", History.class, "atg.epub.PublishingRepositoryResources", "User", "profile",
          "User", null, false, false, false, null, false, false, new Object[] {
          "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", Boolean.FALSE, "atg.datamodel.IsCacheable",
          Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived", Boolean.FALSE, "atg.datamodel.IsIdProperty",
          Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
          Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.TypeName",
          "string",  "resourceBundle", "atg.epub.PublishingRepositoryResources"})
       , new PropertyDescriptorImpl
         ("timestamp", History.class, "atg.epub.PublishingRepositoryResources", "Timestamp", "timestamp",
          "Timestamp", null, false, false, false, null, false, false, new Object[] {
          "atg.datamodel.IsCascadeDelete", Boolean.FALSE, "atg.datamodel.IsCascadeInsert", Boolean.FALSE, "atg.datamodel.IsCascadeUpdate", Boolean.FALSE, "atg.datamodel.IsCacheable",
          Boolean.TRUE, "atg.datamodel.IsCollectionOrMap", Boolean.FALSE, "atg.datamodel.IsDerived", Boolean.FALSE, "atg.datamodel.IsIdProperty",
          Boolean.FALSE, "atg.datamodel.IsMultiValued", Boolean.FALSE, "atg.datamodel.IsQueryable", Boolean.TRUE, "atg.datamodel.IsRequired",
          Boolean.FALSE, "atg.datamodel.IsReadable", Boolean.TRUE, "atg.datamodel.IsWritable", Boolean.TRUE, "atg.datamodel.DefaultValue",
          deserialize("aced0005737200126a6176612e73716c2e54696d657374616d702618d5c80153bf650200014900056e616e6f737872000e6a6176612e7574696c2e44617465686a81014b59741903000078707708000001501a0d07a87810bfb840"), "atg.datamodel.TypeName", "timestamp",  "resourceBundle", "atg.epub.PublishingRepositoryResources"})
     });

  }
}
