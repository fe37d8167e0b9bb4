/*
 * Describes the persistent TargetDef item type to JavaBeans introspection: the bean as a whole and
 * each of its thirteen properties, with display names, a resource bundle name for localized text,
 * and attribute tables of data-model flags. All of it is built once, inside the single
 * constructor, and handed to the BeanInfoImpl superclass. Each attribute table is a flat Object
 * array of alternating keys and values, so a key sits at an even index and its value at the next
 * odd index. Defaults and attributes that are not plain strings, classes or booleans are rebuilt
 * from hex-encoded serialized forms through deserialize.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 * Of the thirteen properties, only version has IsWritable FALSE, only id has IsIdProperty TRUE,
 * and only agents and repositoryTableMappings have IsCascadeDelete TRUE. Agents, destinations and
 * repositoryTableMappings are the multi-valued ones, typed set, map and map. SurrogateFor names
 * TargetDef itself as its component type, so one target can refer to another. Every property is
 * cacheable and queryable, none is required, and the first boolean after the null argument is true
 * only for id, initialSnapshotName and version.
 */
public class TargetDefBeanInfo extends BeanInfoImpl {

 /**
  * Declares IntrospectionException because every descriptor is constructed here, so a failure
  * while building any descriptor or rebuilding any serialized value propagates out and no BeanInfo
  * instance results. Because deserialize is called inside the super(...) argument list, before
  * this object exists, it must be a static method.
  */
 public TargetDefBeanInfo () throws IntrospectionException {
  // In each property descriptor the second name matches the bean name except for destinations, id,
  // initialSnapshotName and surrogateFor, which use targetDestinations, targetId, targetSnapshot
  // and surrogateForTarget. IsDerived is computed as "true".equalsIgnoreCase("false"), which is
  // false, so every property gets Boolean.FALSE; the flagAgents and halted defaults likewise
  // evaluate "false".equalsIgnoreCase("true") to Boolean.FALSE. The targetType default "workflow"
  // equals the value of TargetDefTargetType.getWorkflow(), whose tag is the capitalized
  // "Workflow". The bean-level category priorities 20 and 10 and uiwritable false are passed as
  // strings.
  super(
   new BeanDescriptorImpl(
    TargetDef.class,
    "atg.epub.PublishingRepositoryResources", 
    "Deployment Target Definition", 
    "target",
    "Deployment Target Definition", 
    null, 
    false,
    false,
    false,
    new Object[] {"atg.datamodel.DisplaySortString","deployment target definition","references",deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000083f400000000000027372002a6174672e616461707465722e7574696c2e5265706f7369746f72795574696c73245265666572656e636513361dca96ec3ef20200034c00136d4974656d44657363726970746f724e616d657400124c6a6176612f6c616e672f537472696e673b4c000d6d50726f70657274794e616d6571007e00034c000f6d5265706f7369746f72794e616d6571007e0003787074000b746f706f6c6f677944656674000774617267657473707371007e000274000974617267657444656674000c737572726f67617465466f727078"),"atg.repository.query.SupportedQueries",deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c75646573517565727953757070" +"6f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e5175657279457870726573736" +"9" +"6f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"),"categoryInfoPriority","20","resourceBundle","atg.epub.PublishingRepositoryResources","categoryBasicsPriority","10","uiwritable","false"
   }
),

   new PropertyDescriptorImpl[] {  new PropertyDescriptorImpl(
   "agents",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Agent Definitions", 
   "agents", 
   "Agent Definitions", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.TRUE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.TRUE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.TRUE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.DefaultValue",deserialize("aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000103f4000000000000078"),"atg.datamodel.TypeName","set","atg.datamodel.ComponentType",atg.epub.project.AgentDef.class,"resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "creationTime",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Creation time", 
   "creationTime", 
   "Creation time", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.DefaultValue",deserialize("aced0005737200126a6176612e73716c2e54696d657374616d702618d5c80153bf650200014900056e616e6f737872000e6a6176612e7574696c2e44617465686a81014b59741903000078707708000001501a0d07a87810cefa80"),"atg.datamodel.TypeName","timestamp","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "description",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Description", 
   "description", 
   "Description", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.TypeName","string","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "destinations",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Destination repositories and VFSs for this Target server", 
   "targetDestinations", 
   "Destination repositories and VFSs for this Target server", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.TRUE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.TRUE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.DefaultValue",deserialize("aced0005737200116a6176612e7574696c2e486173684d61700507dac1c31660d103000246000a6c6f6164466163746f724900097468726573686f6c6478703f4000000000000c7708000000100000000078"),"atg.datamodel.TypeName","map","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "displayName",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Name", 
   "displayName", 
   "Name", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.TypeName","string","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "flagAgents",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "If the agents should be simply flagged on target initialization ?", 
   "flagAgents", 
   "If the agents should be simply flagged on target initialization ?", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.DefaultValue","false".equalsIgnoreCase("true")?Boolean.TRUE:Boolean.FALSE,"atg.datamodel.TypeName","boolean","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "halted",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "If this target is not accepting deployment jobs ?", 
   "halted", 
   "If this target is not accepting deployment jobs ?", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.DefaultValue","false".equalsIgnoreCase("true")?Boolean.TRUE:Boolean.FALSE,"atg.datamodel.TypeName","boolean","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "id",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Target ID", 
   "targetId", 
   "Target ID", 
   null, 
   true,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.TRUE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.TypeName","string","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "initialSnapshotName",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Initial snapshot name", 
   "targetSnapshot", 
   "Initial snapshot name", 
   null, 
   true,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.TypeName","string","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "repositoryTableMappings",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Repository table mappings", 
   "repositoryTableMappings", 
   "Repository table mappings", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.TRUE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.TRUE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.TRUE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.DefaultValue",deserialize("aced0005737200116a6176612e7574696c2e486173684d61700507dac1c31660d103000246000a6c6f6164466163746f724900097468726573686f6c6478703f4000000000000c7708000000100000000078"),"atg.datamodel.TypeName","map","atg.datamodel.ComponentType",atg.epub.project.TableMapping.class,"resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "surrogateFor",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Target for which this target acts as a surrogate", 
   "surrogateForTarget", 
   "Target for which this target acts as a surrogate", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.TypeName","string","atg.datamodel.ComponentType",atg.epub.project.TargetDef.class,"resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "targetType",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Target type", 
   "targetType", 
   "Target type", 
   null, 
   false,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.TRUE,"atg.datamodel.DefaultValue","workflow",
"atg.datamodel.TypeName","enumerated",
    "resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
),

new PropertyDescriptorImpl(
   "version",  
   TargetDef.class, 
  "atg.epub.PublishingRepositoryResources", 
   "Version", 
   "version", 
   "Version", 
   null, 
   true,
   false,
   false,
   null, 
   false,
   false,
   new Object[] {"atg.datamodel.IsCascadeDelete",Boolean.FALSE,"atg.datamodel.IsCascadeInsert",Boolean.FALSE,"atg.datamodel.IsCascadeUpdate",Boolean.FALSE,"atg.datamodel.IsCacheable",Boolean.TRUE,"atg.datamodel.IsCollectionOrMap",Boolean.FALSE,"atg.datamodel.IsDerived","true".equalsIgnoreCase("false") ? Boolean.TRUE : Boolean.FALSE,"atg.datamodel.IsIdProperty",Boolean.FALSE,"atg.datamodel.IsMultiValued",Boolean.FALSE,"atg.datamodel.IsQueryable",Boolean.TRUE,"atg.datamodel.IsRequired",Boolean.FALSE,"atg.datamodel.IsReadable",Boolean.TRUE,"atg.datamodel.IsWritable",Boolean.FALSE,"atg.datamodel.TypeName","int","resourceBundle",
    "atg.epub.PublishingRepositoryResources"

   
  }
)}

  );
 }
}
