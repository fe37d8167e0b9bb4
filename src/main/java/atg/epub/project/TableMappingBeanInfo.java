/*
 * Supplies java.beans introspection metadata for TableMapping by passing one bean descriptor and
 * three property descriptors to the BeanInfoImpl superclass. All metadata is fixed at
 * construction. Each descriptor names the atg.epub.PublishingRepositoryResources bundle and
 * carries an Object array of extra attributes laid out as alternating name and value entries. The
 * bean-level entries include a sort string, two category priorities and two values built by
 * deserialize from hex strings. The property entries record datamodel flags such as cascade
 * behaviour, cacheability, queryability, readability and writability, plus a type name.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 * The three properties described here, id, type and version, line up with getId, getType and
 * getVersion in TableMapping, and their flags follow that interface. Version is the only one
 * marked not writable, matching the absence of a setVersion method, and id is the only one marked
 * as the ID property. Type names differ per property: string for id, enumerated for type (whose
 * getter returns TableMappingType), and int for version. Expert is true for id and version and
 * false for type. A property added to TableMapping needs its own descriptor in this array to
 * appear in this metadata.
 */
public class TableMappingBeanInfo extends BeanInfoImpl
{
  /**
   * Builds every descriptor inline and hands them all to the superclass in a single call. Nothing
   * is kept in static fields, so each instantiation rebuilds every array and reruns both
   * deserialize calls, producing the same fixed metadata each time. In all three property
   * descriptors, the three unlabelled arguments after Preferred are the same: null, false, false.
   */
  public TableMappingBeanInfo() throws IntrospectionException
  {
    // The attribute arrays keep strict name/value order: each key, such as
    // atg.datamodel.IsQueryable, is followed directly by its value, so inserting or deleting a
    // single element shifts every later pair. Values are of mixed types: Boolean constants for the
    // flags, strings for type names and bundle names, and the category priorities written as the
    // strings 20 for info and 10 for basics rather than as numbers. The trailing comma in each
    // array is legal Java and adds no element. Each array repeats the resourceBundle key with the
    // same bundle name that is passed as a constructor argument.
    super(  new BeanDescriptorImpl(
        // Bean interface
        TableMapping.class,
        // Resource bundle
        "atg.epub.PublishingRepositoryResources",
        // Name
        "Table Mapping Definition",
        // Short description
        "itemDescriptorTableMapping",
        // Long description
        "Table Mapping Definition",
        // Icon resource name
        null,
        // Expert
        false,
        // Hidden
        false,
        // Preferred
        false,
        // Additional attribute/value pairs
        new Object[] {
          // displaySortString
          "atg.datamodel.DisplaySortString",
          "table mapping definition",
          // references
          "references",
          deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000083f400000000000017372002a6174672e616461707465722e7574696c2e5265706f7369746f72795574696c73245265666572656e636513361dca96ec3ef20200034c00136d4974656d44657363726970746f724e616d657400124c6a6176612f6c616e672f537472696e673b4c000d6d50726f70657274794e616d6571007e00034c000f6d5265706f7369746f72794e616d6571007e000378707400097461726765744465667400177265706f7369746f72795461626c654d617070696e67737078"),
          // supportedQueries
          "atg.repository.query.SupportedQueries",
          deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c75646573517565727953757070"
            + "6f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),
          // categoryInfoPriority
          "categoryInfoPriority",
          // categoryInfoPriorityValue
          "20",
          // resourceBundle
          "resourceBundle",
          // resourceBundleValue
          "atg.epub.PublishingRepositoryResources",
          // categoryBasicsPriority
          "categoryBasicsPriority",
          // categoryBasicsPriorityValue
          "10",
        }
      ),
            new PropertyDescriptorImpl[] { 
        new PropertyDescriptorImpl(
        // Property
        "id",
        // Owner
        TableMapping.class,
        // Resource bundle
        "atg.epub.PublishingRepositoryResources",
        // Name
        "Table Mapping ID",
        // Short description
        "tableMappingId",
        // Long description
        "Table Mapping ID",
        // Icon resource name
        null,
        // Expert
        true,
        // Hidden
        false,
        // Preferred
        false,
        null,
        false,
        false,
        // Additional attribute/value pairs
        new Object[] {
          // cascadeDelete
          "atg.datamodel.IsCascadeDelete",
          Boolean.FALSE,
          // cascadeInsert
          "atg.datamodel.IsCascadeInsert",
          Boolean.FALSE,
          // cascadeUpdate
          "atg.datamodel.IsCascadeUpdate",
          Boolean.FALSE,
          // cacheable
          "atg.datamodel.IsCacheable",
          Boolean.TRUE,
          // isCollectionOrMap
          "atg.datamodel.IsCollectionOrMap",
          Boolean.FALSE,
          // derived
          "atg.datamodel.IsDerived",
          Boolean.FALSE,
          // isIdProperty
          "atg.datamodel.IsIdProperty",
          Boolean.TRUE,
          // isMultivalued
          "atg.datamodel.IsMultiValued",
          Boolean.FALSE,
          // queryable
          "atg.datamodel.IsQueryable",
          Boolean.TRUE,
          // required
          "atg.datamodel.IsRequired",
          Boolean.FALSE,
          // readable
          "atg.datamodel.IsReadable",
          Boolean.TRUE,
          // writable
          "atg.datamodel.IsWritable",
          Boolean.TRUE,
          // propertyType
          "atg.datamodel.TypeName",
          "string",
          // resourceBundle
          "resourceBundle",
          // resourceBundleValue
          "atg.epub.PublishingRepositoryResources",
        }
      ),
        new PropertyDescriptorImpl(
        // Property
        "type",
        // Owner
        TableMapping.class,
        // Resource bundle
        "atg.epub.PublishingRepositoryResources",
        // Name
        "Table Mapping type",
        // Short description
        "tableMappingType",
        // Long description
        "Table Mapping type",
        // Icon resource name
        null,
        // Expert
        false,
        // Hidden
        false,
        // Preferred
        false,
        null,
        false,
        false,
        // Additional attribute/value pairs
        new Object[] {
          // cascadeDelete
          "atg.datamodel.IsCascadeDelete",
          Boolean.FALSE,
          // cascadeInsert
          "atg.datamodel.IsCascadeInsert",
          Boolean.FALSE,
          // cascadeUpdate
          "atg.datamodel.IsCascadeUpdate",
          Boolean.FALSE,
          // cacheable
          "atg.datamodel.IsCacheable",
          Boolean.TRUE,
          // isCollectionOrMap
          "atg.datamodel.IsCollectionOrMap",
          Boolean.FALSE,
          // derived
          "atg.datamodel.IsDerived",
          Boolean.FALSE,
          // isIdProperty
          "atg.datamodel.IsIdProperty",
          Boolean.FALSE,
          // isMultivalued
          "atg.datamodel.IsMultiValued",
          Boolean.FALSE,
          // queryable
          "atg.datamodel.IsQueryable",
          Boolean.TRUE,
          // required
          "atg.datamodel.IsRequired",
          Boolean.FALSE,
          // readable
          "atg.datamodel.IsReadable",
          Boolean.TRUE,
          // writable
          "atg.datamodel.IsWritable",
          Boolean.TRUE,
          // propertyType
          "atg.datamodel.TypeName",
          "enumerated",
          // resourceBundle
          "resourceBundle",
          // resourceBundleValue
          "atg.epub.PublishingRepositoryResources",
        }
      ),
        new PropertyDescriptorImpl(
        // Property
        "version",
        // Owner
        TableMapping.class,
        // Resource bundle
        "atg.epub.PublishingRepositoryResources",
        // Name
        "Version",
        // Short description
        "version",
        // Long description
        "Version",
        // Icon resource name
        null,
        // Expert
        true,
        // Hidden
        false,
        // Preferred
        false,
        null,
        false,
        false,
        // Additional attribute/value pairs
        new Object[] {
          // cascadeDelete
          "atg.datamodel.IsCascadeDelete",
          Boolean.FALSE,
          // cascadeInsert
          "atg.datamodel.IsCascadeInsert",
          Boolean.FALSE,
          // cascadeUpdate
          "atg.datamodel.IsCascadeUpdate",
          Boolean.FALSE,
          // cacheable
          "atg.datamodel.IsCacheable",
          Boolean.TRUE,
          // isCollectionOrMap
          "atg.datamodel.IsCollectionOrMap",
          Boolean.FALSE,
          // derived
          "atg.datamodel.IsDerived",
          Boolean.FALSE,
          // isIdProperty
          "atg.datamodel.IsIdProperty",
          Boolean.FALSE,
          // isMultivalued
          "atg.datamodel.IsMultiValued",
          Boolean.FALSE,
          // queryable
          "atg.datamodel.IsQueryable",
          Boolean.TRUE,
          // required
          "atg.datamodel.IsRequired",
          Boolean.FALSE,
          // readable
          "atg.datamodel.IsReadable",
          Boolean.TRUE,
          // writable
          "atg.datamodel.IsWritable",
          Boolean.FALSE,
          // propertyType
          "atg.datamodel.TypeName",
          "int",
          // resourceBundle
          "resourceBundle",
          // resourceBundleValue
          "atg.epub.PublishingRepositoryResources",
        }
      ),
      }
    );
  }
}
