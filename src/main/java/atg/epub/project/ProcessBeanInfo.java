/*
 * Builds the fixed bean metadata for the Process repository item: its descriptor, its query
 * support and one descriptor per property, all with labels resolved through the
 * atg.epub.PublishingRepositoryResources bundle. The only code is the constructor, which assembles
 * every descriptor and hands them to BeanInfoImpl in a single super call, so the class holds no
 * state of its own. Each property's behaviour is set by a trailing array of alternating attribute
 * names and values, such as cascade, queryable, writable, type name and, for collection
 * properties, a default value and component class. Changing a property means editing its
 * descriptor here so it matches the Process bean it describes.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

/**
 * Tied to Process through the class literal in the bean descriptor and in each property
 * descriptor, so a property added here must name Process as its bean class like the others do.
 */
public class ProcessBeanInfo extends BeanInfoImpl
{
	/**
	 * Declares IntrospectionException because all descriptor construction happens inside the super
	 * call, so any exception from building a descriptor propagates straight out of this
	 * constructor and no ProcessBeanInfo is created.
	 */
	public ProcessBeanInfo() throws java.beans.IntrospectionException
	{
		super(
			new BeanDescriptorImpl
			(
				atg.epub.project.Process.class,
				"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
				"Process",		// BEAN_DESCRIPTOR_DISPLAY_NAME
				"itemDescriptorProcess",  // BEAN_DESCRIPTOR_SHORT_DESCRIPTION,
				"Process",		// ITEM_DESCRIPTOR_NAME
				null,		// BEAN_DESCRIPTOR_NAME
				true, // BEAN_DESCRIPTOR_CACHEABLE
				false, // BEAN_DESCRIPTOR_FULLY_LOADED
				false, // BEAN_DESCRIPTOR_EXPLICIT
				new Object[]
				{
					"atg.datamodel.DisplaySortString",
					"process",
					"references",
					deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000083f400000000000027372002a6174672e616461707465722e7574696c2e5265706f7369746f72795574696c73245265666572656e636513361dca96ec3ef20200034c00136d4974656d44657363726970746f724e616d657400124c6a6176612f6c616e672f537472696e673b4c000d6d50726f70657274794e616d6571007e00034c000f6d5265706f7369746f72794e616d6571007e0003787074000f70726f636573735461736b496e666f74000770726f63657373707371007e0002740012696e646976696475616c576f726b666c6f777400077375626a6563747078"),
					"atg.repository.query.SupportedQueries",
					deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c75646573517565727953757070"
					+"6f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e6"
					+"36f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),
					"categoryHistoryPriority",		// BEAN_DESCRIPTOR_CATEGORY_HISTORY_PRIORITY
					"30",  // BEAN_DESCRIPTOR_CATEGORY_HISTORY_PRIORITY_DEFAULT
					"categoryInfoPriority",  // BEAN_DESCRIPTOR_CATEGORY_INFO_PRIORITY
					"50",  // BEAN_DESCRIPTOR_CATEGORY_INFO_PRIORITY_DEFAULT,
					"categoryAdvancedPriority",  // BEAN_DESCRIPTOR_CATEGORY_ADVANCED_PRIORITY
					"40",  // BEAN_DESCRIPTOR_CATEGORY_ADVANCED_PRIORITY_DEFAULT,
					"resourceBundle",		 // BEAN_DESCRIPTOR_RESOURCE_BUNDLE
					"atg.epub.PublishingRepositoryResources",		// BEAN_DESCRIPTOR_RESOURCE_BUNDLE_DEFAULT
					"categoryStatusPriority",		// BEAN_DESCRIPTOR_CATEGORY_STATUS_PRIORITY
					"20",	// BEAN_DESCRIPTOR_CATEGORY_STATUS_PRIORITY_DEFAULT
					"categoryBasicsPriority",		// BEAN_DESCRIPTOR_CATEGORY_BASICS_PRIORITY
					"10"	// BEAN_DESCRIPTOR_CATEGORY_BASICS_PRIORITY_DEFAULT
				}
			),
			new PropertyDescriptorImpl[] 
			{
				new PropertyDescriptorImpl
				(
					"activity",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Activity",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"activity",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Activity",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"completionDate",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Completion date",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"completionDate",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Completion date",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"timestamp",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"creationDate",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Creation date",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"creationDate",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Creation date",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"timestamp",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"creator",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Creator",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"creator",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Creator",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"description",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Description",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"description",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Description",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"displayName",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Name",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"displayName",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Name",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"history",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"History",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"history",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"History",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(true),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(true),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(true),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(true),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.DefaultValue",
						deserialize("aced0005737200136a6176612e7574696c2e41727261794c6973747881d21d99c7619d03000149000473697a6578700000000077040000000a78"),
						"atg.datamodel.TypeName",
						"list",
						"atg.datamodel.ComponentType",
						History.class,
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"id",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Process id",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"processId",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Process id",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					true, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(true),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"previousProjectIds",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Previous project ids",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"previousProjectIds",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Previous project ids",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					true, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(true),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(true),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.DefaultValue",
						deserialize("aced0005737200136a6176612e7574696c2e41727261794c6973747881d21d99c7619d03000149000473697a6578700000000077040000000a78"),
						"atg.datamodel.TypeName",
						"list",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"project",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Current project",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"project",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Current project",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"atg.datamodel.ComponentType",
						Project.class,
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"siteId",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Site Id",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"siteId", // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Site Id",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"status",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Status",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"status",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Status",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"enumerated",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"statusDetail",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Status detail",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"statusDetail",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Status detail",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"taskInfos",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Task information",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"taskInfo",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Task information",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					true, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(true),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(true),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(true),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(true),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.DefaultValue",
						deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000103f4000000000000078"),
						"atg.datamodel.TypeName",
						"set",
						"atg.datamodel.ComponentType",
						ProcessTaskInfo.class,
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"version",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Version",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"version",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Version",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					true, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(false),
						"atg.datamodel.TypeName",
						"int",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"workflow",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Workflow",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"workflow",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Workflow",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(false),
						"atg.datamodel.TypeName",
						"workflow",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"workflowId",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Workflow id",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"workflowId",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Workflow id",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					false, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(false),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(false),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(false),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(false),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.TypeName",
						"string",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				),
				new PropertyDescriptorImpl
				(
					"workflowInstances",		// PROPERTY_DESCRIPTOR_NAME
					Process.class,	// bean class
					"atg.epub.PublishingRepositoryResources",		// RESOURCE_BUNDLE_NAME
					"Workflow instances",		// PROPERTY_DESCRIPTOR_DISPLAY_NAME
					"workflowInstances",  // PROPERTY_DESCRIPTOR_SHORT_DESCRIPTION
					"Workflow instances",	// ITEM_DESCRIPTOR_ID
					null,		// PROPERTY_DESCRIPTOR_ITEM_DESCRIPTOR_NAME
					true, // PROPERTY_DESCRIPTOR_EXPANDED
					false, // PROPERTY_DESCRIPTOR_IS_PRIMARY
					false, // PROPERTY_DESCRIPTOR_EXPORTED
					null,	// PROPERTY_DESCRIPTOR_OPTIONS
					false, // BEAN_DESCRIPTOR_READABLE_BY_SCRIPT
					false, // BEAN_DESCRIPTOR_TRANSIENT
					new Object[] 
					{ 
                        "atg.datamodel.IsCascadeDelete",
                        Boolean.valueOf(true),
						"atg.datamodel.IsCascadeInsert",
						Boolean.valueOf(false),
						"atg.datamodel.IsCascadeUpdate",
						Boolean.valueOf(true),
						"atg.datamodel.IsCacheable",
						Boolean.valueOf(true),
						"atg.datamodel.IsCollectionOrMap",
						Boolean.valueOf(true),
						"atg.datamodel.IsDerived",
                        Boolean.valueOf(false),
                        "atg.datamodel.IsIdProperty",
                        Boolean.valueOf(false),						"atg.datamodel.IsMultiValued",
						Boolean.valueOf(true),
                        "atg.datamodel.IsQueryable",
                        Boolean.valueOf(true),
                        "atg.datamodel.IsRequired",
                        Boolean.valueOf(false),
						"atg.datamodel.IsReadable",
						Boolean.valueOf(true),
						"atg.datamodel.IsWritable",
						Boolean.valueOf(true),
						"atg.datamodel.DefaultValue",
						deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000103f4000000000000078"),
						"atg.datamodel.TypeName",
						"set",
						"resourceBundle","atg.epub.PublishingRepositoryResources"
					}
				)
			}
		);                
	} // end of ctor //
}
