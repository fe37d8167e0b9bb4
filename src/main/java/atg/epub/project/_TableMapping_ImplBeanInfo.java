package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 *
 * Repository metadata is provided for the TableMapping component using
 * standard JavaBeans BeanInfo support.
 */

public class _TableMapping_ImplBeanInfo
extends BeanInfoImpl
{
/**
 * This is the default nullary constructor for the BeanInfo instances,
 * complete with properties.
 */

  public _TableMapping_ImplBeanInfo ()
  throws IntrospectionException
  {
    // This describes TableMapping with three properties. "id" is hidden, is the id property and
    // has type string. "type" is enumerated and writable. "version" is hidden, has type int and is
    // not writable, which matches the lack of a version setter in both implementations. All three
    // are readable, cacheable and queryable; none is required, derived, multi-valued or cascading.
    // The display name and description strings are resource bundle keys in
    // atg.epub.PublishingRepositoryResources, with the readable names given alongside them.
    super ( new BeanDescriptorImpl(
    	      TableMapping.class, 	
    		  "atg.epub.PublishingRepositoryResources", //resource bundle
		      "Table Mapping Definition", 		// resource bundle name for display name
    		  "itemDescriptorTableMapping", 		// resource bundle name for short description
    		  "Table Mapping Definition", 			// human readable display name, e.g. "Category"
    		  null, 			// human readable descriptor description  "/path/icon.gif"
    		  false, 		// hidden bean descriptor
    		  false, 		// expert bean descriptor
    		  false, 		// preferred bean descriptor
    		  new Object[] 	// remaining property values
    		  {
    				"atg.datamodel.DisplaySortString", "table mapping definition",
    				"references", deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000083f400000000000017372002a6174672e616461707465722e7574696c2e5265706f7369746f72795574696c73245265666572656e636513361dca96ec3ef20200034c00136d4974656d44657363726970746f724e616d657400124c6a6176612f6c616e672f537472696e673b4c000d6d50726f70657274794e616d6571007e00034c000f6d5265706f7369746f72794e616d6571007e000378707400097461726765744465667400177265706f7369746f72795461626c654d617070696e67737078"),
    				"atg.repository.query.SupportedQueries", deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),
    				"categoryInfoPriority", "20",
    				"resourceBundle", "atg.epub.PublishingRepositoryResources",
    				"categoryBasicsPriority", "10"
              }),
       
       new PropertyDescriptorImpl[] {
			new PropertyDescriptorImpl(
				"id", 					// property name
				TableMapping.class,
				"atg.epub.PublishingRepositoryResources", // resource bundle
				"Table Mapping ID", 			// resource bundle name for display name
				"tableMappingId", 		// resource bundle name for short description
				"Table Mapping ID", 			// human readable display name, e.g. "Category ID"
				null, 		// human readable descriptor description "/path/icon.gif"
				true, 		// hidden property
				false, 		// expert property
				false, 		// preferred property
				null,
				false, // bound
				false, // constrained
				new Object[] 		// remaining property values
				{
					"atg.datamodel.IsCascadeDelete", Boolean.FALSE,
					"atg.datamodel.IsCascadeInsert", Boolean.FALSE,
					"atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
					"atg.datamodel.IsCacheable", Boolean.TRUE,
					"atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
					"atg.datamodel.IsDerived", Boolean.FALSE,
					"atg.datamodel.IsIdProperty", Boolean.TRUE,
					"atg.datamodel.IsMultiValued", Boolean.FALSE,
					"atg.datamodel.IsQueryable", Boolean.TRUE,
					"atg.datamodel.IsRequired", Boolean.FALSE,
					"atg.datamodel.IsReadable", Boolean.TRUE,
					"atg.datamodel.IsWritable", Boolean.TRUE,
					"atg.datamodel.TypeName", "string",
					"resourceBundle", "atg.epub.PublishingRepositoryResources",
				}
			),
			new PropertyDescriptorImpl(
				"type", // property name
				TableMapping.class,
				"atg.epub.PublishingRepositoryResources", // resource bundle
				"Table Mapping type", 			// resource bundle name for display name
				"tableMappingType", 		// resource bundle name for short description
				"Table Mapping type", 			// human readable display name, e.g. "Category ID"
				null, 		// human readable descriptor description "/path/icon.gif"
				false, 		// hidden property
				false, 		// expert property
				false, 		// preferred property
				null,
				false, // bound
				false, // constrained
				new Object[] 		// remaining property values
				{
					"atg.datamodel.IsCascadeDelete", Boolean.FALSE,
					"atg.datamodel.IsCascadeInsert", Boolean.FALSE,
					"atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
					"atg.datamodel.IsCacheable", Boolean.TRUE,
					"atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
					"atg.datamodel.IsDerived", Boolean.FALSE,
					"atg.datamodel.IsIdProperty", Boolean.FALSE,
					"atg.datamodel.IsMultiValued", Boolean.FALSE,
					"atg.datamodel.IsQueryable", Boolean.TRUE,
					"atg.datamodel.IsRequired", Boolean.FALSE,
					"atg.datamodel.IsReadable", Boolean.TRUE,
					"atg.datamodel.IsWritable", Boolean.TRUE,
					"atg.datamodel.TypeName", "enumerated",
					"resourceBundle", "atg.epub.PublishingRepositoryResources",
				}
			),
			new PropertyDescriptorImpl(
				"version", 					// property name
				TableMapping.class,
				"atg.epub.PublishingRepositoryResources", // resource bundle
				"Version", 			// resource bundle name for display name
				"version", 		// resource bundle name for short description
				"Version", 			// human readable display name, e.g. "Category ID"
				null, 		// human readable descriptor description "/path/icon.gif"
				true, 		// hidden property
				false, 		// expert property
				false, 		// preferred property
				null,
				false, // bound
				false, // constrained
				new Object[] 		// remaining property values
				{
					"atg.datamodel.IsCascadeDelete", Boolean.FALSE,
					"atg.datamodel.IsCascadeInsert", Boolean.FALSE,
					"atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
					"atg.datamodel.IsCacheable", Boolean.TRUE,
					"atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
					"atg.datamodel.IsDerived", Boolean.FALSE,
					"atg.datamodel.IsIdProperty", Boolean.FALSE,
					"atg.datamodel.IsMultiValued", Boolean.FALSE,
					"atg.datamodel.IsQueryable", Boolean.TRUE,
					"atg.datamodel.IsRequired", Boolean.FALSE,
					"atg.datamodel.IsReadable", Boolean.TRUE,
					"atg.datamodel.IsWritable", Boolean.FALSE,
					"atg.datamodel.TypeName", "int",
					"resourceBundle", "atg.epub.PublishingRepositoryResources",
				}
			)
      }
    
    );

  }
}
