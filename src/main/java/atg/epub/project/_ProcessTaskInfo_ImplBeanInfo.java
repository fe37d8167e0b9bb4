/*
 * Supplies bean metadata for ProcessTaskInfo by handing one class-level descriptor and twelve
 * property descriptors to the BeanInfoImpl constructor; nothing else is computed or stored here.
 * Every descriptor names the same resource bundle, atg.epub.PublishingRepositoryResources, along
 * with plain display strings and a key such as taskInfoOwner. Each descriptor ends with a flat
 * Object array laid out as alternating attribute names and values. Construction is the only
 * operation, so the declared IntrospectionException propagates straight out of the constructor.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 * Has no fields or methods besides its constructor, so all of the exposed metadata lives in the
 * arguments passed up to BeanInfoImpl. The twelve property descriptors appear in alphabetical
 * order. Each one is cacheable, queryable and readable, and has its cascade, collection, derived
 * and multi-valued flags set to false. Only three differ from that common pattern: id is the only
 * id property, process is the only required one and names Process.class as its component type, and
 * version is the only one that is not writable. Version also passes true for the first boolean
 * argument, which every other descriptor leaves false. Type names are big string for acl,
 * timestamp for lastActionDate, int for priority and version, and string for the rest.
 */
public class  _ProcessTaskInfo_ImplBeanInfo
  extends BeanInfoImpl
{

  // Constructor
  public  _ProcessTaskInfo_ImplBeanInfo()
    throws IntrospectionException
  {
    // The class-level attribute array pairs atg.datamodel.DisplaySortString with a lowercase
    // label. It pairs references and atg.repository.query.SupportedQueries with whatever
    // deserialize returns for their hex strings. It pairs resourceBundle with the same bundle name
    // given as the second constructor argument. In this array and in every property array, each
    // key must be immediately followed by its value, because the entries are positional pairs with
    // no separator. Dropping or inserting a single element would shift every later pair.
    super( new BeanDescriptorImpl(atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources",
    "Process task information", "itemDescriptorProcessTaskInfo", "Process task information", null, false, false, false , new Object[] {
     "atg.datamodel.DisplaySortString"
      ,"process task information"
      , "references"
       ,deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000083f400000000000017372002a6174672e616461707465722e7574696c2e5265706f7369746f72795574696c73245265666572656e636513361dca96ec3ef20200034c00136d4974656d44657363726970746f724e616d657400124c6a6176612f6c616e672f537472696e673b4c000d6d50726f70657274794e616d6571007e00034c000f6d5265706f7369746f72794e616d6571007e0003787074000770726f636573737400097461736b496e666f737078")
       ,"atg.repository.query.SupportedQueries"
        ,deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000")
       , "resourceBundle"
        ,"atg.epub.PublishingRepositoryResources" } ), new PropertyDescriptorImpl[] {
    new PropertyDescriptorImpl
      ( "acl", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Runtime access control list", "taskInfoAcl", "Runtime access control list", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "big string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "id", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Task information id", "taskInfoId", "Task information id", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.TRUE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "lastActionDate", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Last action date", "taskInfoLastActionDate", "Last action date", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "timestamp"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "lastActorName", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Last actor", "taskInfoLastActor", "Last actor", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "lastOutcomeElementId", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Last outcome", "taskInfoLastOutcomeElementId", "Last outcome", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "ownerName", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Owner", "taskInfoOwner", "Owner", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "priority", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Priority", "taskInfoPriority", "Priority", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "int"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "process", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Process id", "taskInfoProcessId", "Process id", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.TRUE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "atg.datamodel.ComponentType"
        , atg.epub.project.Process.class

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "processName", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Process name", "taskInfoProcessName", "Process name", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "segmentName", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Segment name", "taskInfoSegmentName", "Segment name", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "taskElementId", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Task element id", "taskInfoTaskElementId", "Task element id", null, false, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.TRUE

       , "atg.datamodel.TypeName"
        , "string"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
    new PropertyDescriptorImpl
      ( "version", atg.epub.project.ProcessTaskInfo.class, "atg.epub.PublishingRepositoryResources", "Version", "version", "Version", null, true, false, false, null,
      false, false, new Object[] {
       "atg.datamodel.IsCascadeDelete"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeInsert"
        , Boolean.FALSE

       , "atg.datamodel.IsCascadeUpdate"
        , Boolean.FALSE

       , "atg.datamodel.IsCacheable"
        , Boolean.TRUE

       , "atg.datamodel.IsCollectionOrMap"
        , Boolean.FALSE

       , "atg.datamodel.IsDerived"
        , Boolean.FALSE

       , "atg.datamodel.IsIdProperty"
        , Boolean.FALSE

       , "atg.datamodel.IsMultiValued"
        , Boolean.FALSE

       , "atg.datamodel.IsQueryable"
        , Boolean.TRUE

       , "atg.datamodel.IsRequired"
        , Boolean.FALSE

       , "atg.datamodel.IsReadable"
        , Boolean.TRUE

       , "atg.datamodel.IsWritable"
        , Boolean.FALSE

       , "atg.datamodel.TypeName"
        , "int"

       , "resourceBundle"
        , "atg.epub.PublishingRepositoryResources"
        }

    ),
     } 
     );
  }
}
