/*
 * Describes the TopologyDef bean type to JavaBeans introspection by handing the superclass one
 * bean descriptor and four property descriptors, all built in a single constructor call. The bean
 * descriptor carries display strings, the resource bundle name and a key/value array of extra
 * attributes: a sort string, category priorities, a uiwritable flag of false, and a
 * supported-queries object rebuilt by deserialize from a hex string. Each property descriptor
 * pairs a property name with its display key and label, plus a key/value array of data-model flags
 * such as cacheable, queryable, writable and type name.
 */
package atg.epub.project;

import java.beans.IntrospectionException;

/**
 * The metadata lives entirely in the constructor, and no fields or other methods are declared
 * here. Every lookup after construction therefore goes through whatever the BeanInfoImpl
 * superclass keeps from the descriptors passed to it.
 */
public class _TopologyDef_ImplBeanInfo extends atg.repository.tojava.runtime.BeanInfoImpl {
    /**
     * The constructor declares IntrospectionException, and nothing in this body catches
     * exceptions. A failure in any nested descriptor constructor or deserialize call therefore
     * aborts the whole BeanInfo and reaches the code that instantiates this class.
     */
    public _TopologyDef_ImplBeanInfo() throws IntrospectionException {
        // Extra attributes are passed as flat arrays of alternating keys and values, so each key
        // must be followed by exactly its value; dropping one entry shifts every later pair. Of
        // the four properties, only id is flagged IsIdProperty, and only primary and targets carry
        // a DefaultValue (primary's is Boolean.FALSE). Only targets is multi-valued, a list with
        // TargetDef as component type. Only version has IsWritable false, which matches the
        // repository wrapper offering getVersion but no setVersion.
        super(new atg.repository.tojava.runtime.BeanDescriptorImpl(atg.epub.project.TopologyDef.class, "atg.epub.PublishingRepositoryResources", "Deployment Topology Definition", "topologyDescriptorTarget", "Deployment Topology Definition", null, false, false, false,
             new Object[] { "atg.datamodel.DisplaySortString", "deployment topology definition",
                            "atg.repository.query.SupportedQueries", deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),
                            "categoryInfoPriority", "20",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources",
                            "categoryBasicsPriority", "10",
                            "uiwritable", "false",
            }),
             new atg.repository.tojava.runtime.PropertyDescriptorImpl[] {
                 new atg.repository.tojava.runtime.PropertyDescriptorImpl("id", atg.epub.project.TopologyDef.class, "atg.epub.PublishingRepositoryResources", "Topology ID", "topologyId", "Topology ID", null, true, false, false, null, false, false,
                     new Object[] { "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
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
                     }),
                 new atg.repository.tojava.runtime.PropertyDescriptorImpl("primary", atg.epub.project.TopologyDef.class, "atg.epub.PublishingRepositoryResources", "Is primary topology ?", "topologyPrimary", "Is primary topology ?", null, true, false, false, null, false, false,
                     new Object[] { "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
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
                                    "atg.datamodel.DefaultValue", Boolean.FALSE,
                                    "atg.datamodel.TypeName", "boolean",
                                    "resourceBundle", "atg.epub.PublishingRepositoryResources",
                     }),
                 new atg.repository.tojava.runtime.PropertyDescriptorImpl("targets", atg.epub.project.TopologyDef.class, "atg.epub.PublishingRepositoryResources", "Definition of Targets associated with this topology", "targets", "Definition of Targets associated with this topology", null, false, false, false, null, false, false,
                     new Object[] { "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                                    "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                                    "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                                    "atg.datamodel.IsCacheable", Boolean.TRUE,
                                    "atg.datamodel.IsCollectionOrMap", Boolean.TRUE,
                                    "atg.datamodel.IsDerived", Boolean.FALSE,
                                    "atg.datamodel.IsIdProperty", Boolean.FALSE,
                                    "atg.datamodel.IsMultiValued", Boolean.TRUE,
                                    "atg.datamodel.IsQueryable", Boolean.TRUE,
                                    "atg.datamodel.IsRequired", Boolean.FALSE,
                                    "atg.datamodel.IsReadable", Boolean.TRUE,
                                    "atg.datamodel.IsWritable", Boolean.TRUE,
                                    "atg.datamodel.DefaultValue", deserialize("aced0005737200136a6176612e7574696c2e41727261794c6973747881d21d99c7619d03000149000473697a6578700000000077040000000a78"),
                                    "atg.datamodel.TypeName", "list",
                                    "atg.datamodel.ComponentType", atg.epub.project.TargetDef.class,
                                    "resourceBundle", "atg.epub.PublishingRepositoryResources",
                     }),
                 new atg.repository.tojava.runtime.PropertyDescriptorImpl("version", atg.epub.project.TopologyDef.class, "atg.epub.PublishingRepositoryResources", "Version", "version", "Version", null, true, false, false, null, false, false,
                     new Object[] { "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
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
                     }),
             });
    }

}
