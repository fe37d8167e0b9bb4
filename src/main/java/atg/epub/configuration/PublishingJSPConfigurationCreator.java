/*
 * Generates a new module on disk that lets a source web-app module's JSP files be stored and
 * versioned in the publishing file repository. createJSPFileConfiguration first checks that the
 * source module directory exists under atg.dynamo.root. createModule then makes the new module's
 * directories and calls one writer per area (manifest, liveconfig, config, lib and
 * AgentConfiguration), each writing fixed properties or XML text filled in with the module, item
 * descriptor and archive names. Names written into one file must match names in another, such as
 * the resource bundle path, the file system component name and the type mapping component. An
 * IOException while writing makes createModule remove the partly built module before rethrowing.
 */
package atg.epub.configuration;

import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 * This class creates the required configuration components to store JSP files in the Publishing File Repository in a
 * module. This allows the JSP files to be versioned and used by the publishing web apps module associated with a
 * particular repository module.
 *
 */
public class PublishingJSPConfigurationCreator {
   public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/configuration/PublishingJSPConfigurationCreator.java#4 $$Change: 1179550 $";

   /**
    * Package-visible constants
    */
   static final String RESOURCE_NAME = "atg.epub.configuration.PublishingResources";

   //-------------------------------------
   /**
    * This is a reference to the resource bundle that will be used to look up resource strings.
    */
   private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

   //-------------------------------------
   /**
    * The entry point for the class for building a module and file system configuration.
    *
    * @param pSourceModuleName name of the source module containing the web application (i.e., Publishing.WebAppRef).
    * @param pNewModuleName name of the new module in which JSP files should be stored (i.e., Publishing.WebAppRefVer).
    * @param pNewItemDescriptorName name of the content item descriptor type to create (i.e., webAppRefJavaServerPage).
    * @param pArchiveName name of the web archive used to deploy the module (i.e., webappref.war).
    */
   public void
   createJSPFileConfiguration(String pSourceModuleName, String pNewModuleName, String pNewItemDescriptorName, String pArchiveName) throws AutoCreationException
   {    
      // Is the source module valid?
      if (!verifySourceModule(pSourceModuleName)) {
         // Fails before anything is written, so a bad source name leaves the disk untouched; the
         // message includes the name that was given.
         throw new AutoCreationException(getResource("BadSourceModule", new String[]{pSourceModuleName}));
      }
      
      // Otherwise, create the files.
      try {
         // The new module goes under atg.dynamo.root at the path derived from its dotted name; the
         // returned File is not used here.
         createModule(pNewModuleName, pSourceModuleName, pNewItemDescriptorName, pArchiveName);
      }
      catch (IOException e) {
         // For I/O failures, createModule has already tried to delete the partial module before
         // this wrapping happens.
         throw new AutoCreationException(e);
      }
      catch (SecurityException e) {
         throw new AutoCreationException(e);
      }
   }
   
   //-------------------------------------
   /**
    * Verify that the source module exists
    */
   boolean
   verifySourceModule(String pSourceModuleName)
   {
      // Convert the package name to a directory
      if (pSourceModuleName.indexOf('.') > -1) {
         // Dots become path separators, e.g. Publishing.WebAppRef becomes Publishing/WebAppRef; a
         // name without dots is used as given.
         pSourceModuleName = pSourceModuleName.replace('.','/');
      }
      
      // Expects the atg.dynamo.root system property to be set; if it is missing, the File
      // constructor receives null and throws NullPointerException.
      File dynamoRoot = new File(System.getProperty("atg.dynamo.root"));
      File sourceModule = new File(dynamoRoot, pSourceModuleName);
      // A plain file at that path does not count as a module.
      if (sourceModule.exists() && sourceModule.isDirectory()) {
         return true;
      }
      else {
         return false;
      }
   }

   //-------------------------------------
   /**
    * Create the new JSP module and all associated files.
    */
   File
   createModule(String pNewModuleName, String pSourceModuleName, String pNewItemDescriptorName, String pArchiveName) throws IOException
   {
      // Declared outside the try so the catch below can delete the module and the second try can
      // pass the subdirectories on.
      File module = null;
      File configDir = null;
      File liveConfigDir = null;
      File metaInfDir = null;
      File libDir = null;
      String newModulePath = null;

      // Create the directories
      
      try {
         // Have to convert . delimited package path names to directories
         if (pNewModuleName.indexOf('.') > -1) {
            newModulePath = pNewModuleName.replace('.','/');
         }
         else {
            newModulePath = pNewModuleName;
         }
         // Uses the same dots-to-slashes mapping as verifySourceModule, so Publishing.WebAppRefVer
         // lands in <root>/Publishing/WebAppRefVer.
         module = new File(System.getProperty("atg.dynamo.root"), newModulePath);
         // Thrown inside a try that catches only SecurityException, so an existing module is
         // reported but never deleted, and its generated files are not overwritten.
         if (module.exists()) {
            throw new IOException(getResource("ModuleExists", new String[]{pNewModuleName}));
         }
         module.mkdir();

         // Directory names come from the same resource keys that createManifestFile writes into
         // the manifest, which keeps the manifest paths and the real directories in step.
         configDir = new File(module, getResource("ConfigDirName"));
         configDir.mkdir();

         liveConfigDir = new File(module, getResource("LiveConfigDirName"));
         liveConfigDir.mkdir();

         metaInfDir = new File(module, getResource("ManifestDirName"));
         metaInfDir.mkdir();

         libDir = new File(module, getResource("LibDirName"));
         libDir.mkdir();
      }
      catch (SecurityException e) {
         if (module != null) {
            delete (module);
         }
         // Rethrown unchanged after cleanup; createJSPFileConfiguration wraps it in
         // AutoCreationException.
         throw e;
      }

      try {
         // All five subtrees exist by now, so each writer only adds files and nested directories
         // beneath its own directory.
         createManifestFile(metaInfDir, pSourceModuleName);
         createLiveConfig(liveConfigDir, pNewItemDescriptorName);
         createConfig(configDir, pSourceModuleName, pNewItemDescriptorName);
         createLib(libDir, pNewItemDescriptorName);
         createAgentConfiguration(module, pSourceModuleName, pArchiveName);
      }
      catch (IOException e) {
         // Any writer's IOException, including a failed type-code generation, removes the whole
         // new module, so a retry does not hit the ModuleExists check.
         delete(module);
         throw e;
      }

      return module;
   }

   //-------------------------------------
   /**
    * Create manifest file
    */
   void
   createManifestFile(File pMetaInfDir, String pSourceModuleName) throws IOException
   {
      try {
         File manifestFile = new File(pMetaInfDir, getResource("ManifestFileName"));
         // Only SecurityException is translated below; a FileNotFoundException from opening the
         // stream propagates as is and still triggers createModule's cleanup.
         PrintWriter pw = new PrintWriter(new FileOutputStream(manifestFile));

         pw.println("Manifest-Version: 1.0");
         pw.println("ATG-Config-Path: "+getResource("ConfigDirName"));
         pw.println("ATG-LiveConfig-Path: "+getResource("LiveConfigDirName"));
         // The class path points at lib/classes, where createLib writes the resource bundle, so
         // the bundle is found through the module's class path.
         pw.println("ATG-Class-Path: "+getResource("LibDirName")+"/classes");
         // Declares Publishing.base and the source module, in its dotted form as passed in, as
         // required modules.
         pw.println("ATG-Required: Publishing.base "+ pSourceModuleName);
         pw.println("ATG-Product-Full: ATG Publishing Versioned "+ pSourceModuleName+" Module");
         pw.flush();

         pw.close();
      }
      catch (SecurityException e) {
         throw new IOException(getResource("ErrorCreatingManifest"));
      }
   }

   //-------------------------------------
   /**
    * Create &lt;pNewItemDescriptorName&gt;FileRepositoryResources.properties file
    */
   void
   createLib(File pLibDir, String pNewItemDescriptorName) throws IOException
   {
      try {
         // mkdirs creates every missing parent, including classes under the lib directory.
         File fileDir = new File(pLibDir, "classes/atg/epub/file");
         fileDir.mkdirs();

         // E.g. webAppRefJavaServerPage gives
         // webAppRefJavaServerPageFileRepositoryResources.properties, the bundle that
         // publishingFiles.xml names as
         // atg.epub.file.webAppRefJavaServerPageFileRepositoryResources.
         File res = new File(fileDir, pNewItemDescriptorName+"FileRepositoryResources.properties");
         PrintWriter pw = new PrintWriter(new FileOutputStream(res));

         pw.println("atg_flags=i18n");
         pw.println("");
         // publishingFiles.xml uses the key itemDescriptor<name> as display-name-resource, so the
         // shown display name equals the descriptor name.
         pw.println("itemDescriptor"+ pNewItemDescriptorName+"="+pNewItemDescriptorName);
         pw.println("");
         pw.println("categoryInfo=Info");
         pw.println("categoryBasics=Basics");
         pw.flush();

         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                           new String[]{"classes/atg/epub/file/" +pNewItemDescriptorName+"FileRepositoryResources.properties",
                                                        "lib"}));
      }
   }

   //-------------------------------------
   /**
    * Create config directory structure
    */
   void
   createConfig(File pConfigDir, String pSourceModuleName, String pNewItemDescriptorName) throws IOException
   {
      File fileDir = null;
      File typeMappersDir = null;
      File versionDir = null;
      
      try {
         // The directory layout mirrors the component paths used inside the written files, such as
         // /atg/epub/file/<Short>FileSystem.
         fileDir = new File(pConfigDir, "atg/epub/file");
         fileDir.mkdirs();
         typeMappersDir = new File(fileDir, "typemappers");
         typeMappersDir.mkdirs();
         versionDir = new File(pConfigDir, "atg/epub/version");
         versionDir.mkdirs();
      }
      catch (SecurityException e) {
         // Converted so that createModule's IOException handler removes the module.
         throw new IOException(getResource("ErrorCreatingConfigDir"));
      }
      
      createPublishingFilesDefinition(fileDir, pNewItemDescriptorName);
      // This file system file and the VersionManagerService entry written last share the name
      // <Short>FileSystem; both derive it through getRelativeModuleName.
      createVersionedFileSystem(fileDir, pSourceModuleName, pNewItemDescriptorName);
      createTypeMappingConfiguration(typeMappersDir, pNewItemDescriptorName);
      createVersionManagerConfiguration(versionDir, pSourceModuleName, pNewItemDescriptorName);
   }
   
   //-------------------------------------
   /**
    * Create publishingFiles.xml file
    */
   void
   createPublishingFilesDefinition(File pFileDir, String pNewItemDescriptorName) throws IOException
   {
      // Held outside the try so the finally block can close the stream even when writing or id
      // generation fails.
      PrintWriter pw = null;
      
      try {
         File repDef = new File(pFileDir, "publishingFiles.xml");
         pw = new PrintWriter(new FileOutputStream(repDef));
         
         // Generate a type code for the new item descriptor
         String itemDescCode = getNextItemDescriptorId();
         
         // Create publishingFiles.xml
         pw.println("<gsa-template xml-combine=\"append\">");
         // xml-combine="append" merges into the existing fileAsset descriptor instead of replacing
         // it, adding one more type option whose code is the freshly generated id.
         pw.println("  <item-descriptor name=\"fileAsset\" xml-combine=\"append\">");
         pw.println("    <attribute name=\"resourceBundle\"");
         pw.println("               value=\"atg.epub.file."+pNewItemDescriptorName+"FileRepositoryResources\"/>");
         pw.println("");
         pw.println("    <table name=\"epub_file_asset\" xml-combine=\"append\">");
         pw.println("      <property name=\"type\" xml-combine=\"append\">");
         pw.println("        <option value=\""+pNewItemDescriptorName+"\" code=\""+itemDescCode+"\"/>");
         pw.println("      </property>");
         pw.println("    </table>");
         pw.println("  </item-descriptor>");
         pw.println("");
         // The new descriptor is a subtype of javaServerPage, selected by a sub-type-value equal
         // to its own name, which matches the option value added above.
         pw.println("  <item-descriptor name=\""+pNewItemDescriptorName+"\" super-type=\"javaServerPage\"");
         pw.println("      sub-type-value=\""+pNewItemDescriptorName+"\"");
         pw.println("      content=\"true\" display-name-resource=\"itemDescriptor"+pNewItemDescriptorName+"\"");
         pw.println("      item-cache-size=\"1000\" query-cache-size=\"500\">");
         pw.println("    <attribute name=\"resourceBundle\"");
         pw.println("               value=\"atg.epub.file."+pNewItemDescriptorName+"FileRepositoryResources\"/>");
         pw.println("  </item-descriptor>");
         pw.println("</gsa-template>");
         
         pw.flush();
      }
      catch (IOException ex) {
         // Replaces the cause's message, so an id-generation failure also reports as a
         // file-creation error for publishingFiles.xml in config.
         throw new IOException(getResource("ErrorCreatingFile", 
                               new String[]{"/atg/epub/file/publishingFiles.xml",
                                            "config"}));
      }
      finally {
         if (pw != null) {
            pw.close();
         }
      }
   }
   
   //-------------------------------------
   /**
    * Create versioned file system configuration file
    */
   void
   createVersionedFileSystem(File pFileDir, String pSourceModuleName, String pNewItemDescriptorName) throws IOException
   {
      try {
         // E.g. source Publishing.WebAppRef gives WebAppRefFileSystem.properties.
         File fs = new File(pFileDir, getRelativeModuleName(pSourceModuleName) + "FileSystem.properties");
         PrintWriter pw = new PrintWriter(new FileOutputStream(fs));

         // Serves the new descriptor's items from the secured publishing file repository, with
         // fileFolder as the folder type.
         pw.println("$class=atg.vfs.repository.ContentRepositoryVFSService");
         pw.println("contentRepository=/atg/epub/file/SecuredPublishingFileRepository");
         pw.println("itemDescriptorNames="+ pNewItemDescriptorName);
         pw.println("mutableFolderDescriptorName=fileFolder");
         pw.flush();

         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                           new String[]{"/atg/epub/file/" + getRelativeModuleName(pSourceModuleName) + "FileSystem.properties",
                                                        "config"}));
      }
   }
   
   //-------------------------------------
   /**
    * Create content type mapping configuration files
    */
   void
   createTypeMappingConfiguration(File pTypeMappersDir, String pNewItemDescriptorName) throws IOException
   {
      // PublishingTypeMapper.properties
      try {
         File f = new File(pTypeMappersDir, "PublishingTypeMapper.properties");
         PrintWriter pw = new PrintWriter(new FileOutputStream(f));

         // += appends to the existing typeMappings list instead of replacing it; the doubled
         // backslash in the literal writes a single one, which continues the value on the next
         // line.
         pw.println("typeMappings+=\\");
         // Names the component that the second file below defines, in this same typemappers
         // directory.
         pw.println("  "+pNewItemDescriptorName+"TypeMapping");
         
         pw.flush();
         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                           new String[]{"/atg/epub/file/typemappers/" +"PublishingTypeMapper.properties",
                                                        "config"}));
      }
      
      // <pNewItemDescriptorName>TypeMapping.properties
      try {
         File f = new File(pTypeMappersDir, pNewItemDescriptorName+"TypeMapping.properties");
         PrintWriter pw = new PrintWriter(new FileOutputStream(f));

         // Maps content into the new descriptor without parsing it as XML; logging and the content
         // root path both come from VersionedLoaderEventListener.
         pw.println("$class=atg.repository.loader.TypeMappingImpl");
         pw.println("itemDescriptorName="+ pNewItemDescriptorName);
         pw.println("repository=/atg/epub/file/PublishingFileRepository");
         pw.println("contentHandler=/atg/dynamo/service/loader/typemapping/Xml2RepositoryContentHandler");
         pw.println("contentIsXML=false");
         pw.println("parseContent=false");
         pw.println("updatePropertyConfiguration=CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP");
         pw.println("applicationLogging=/atg/epub/file/VersionedLoaderEventListener");
         pw.println("contentRootPathProvider=/atg/epub/file/VersionedLoaderEventListener");

         pw.flush();
         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                           new String[]{"/atg/epub/file/typemappers/" +pNewItemDescriptorName+"TypeMapping.properties",
                                                        "config"}));
      }
   }

   //-------------------------------------
   /**
    * Create version manager configuration file
    */
   void
   createVersionManagerConfiguration(File pVersionDir, String pSourceModuleName, String pNewItemDescriptorName) throws IOException
   {
      try {
         File vms = new File(pVersionDir, "VersionManagerService.properties");
         PrintWriter pw = new PrintWriter(new FileOutputStream(vms));

         // Registers the new versioned file system under key <Short>FileSystem with component path
         // /atg/epub/file/<Short>FileSystem, the file that createVersionedFileSystem wrote.
         pw.println("versionedVirtualFileSystems+=\\");
         pw.println("  " + getRelativeModuleName(pSourceModuleName) + "FileSystem=/atg/epub/file/" + getRelativeModuleName(pSourceModuleName) + "FileSystem");

         pw.flush();
         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                           new String[]{"/atg/epub/version/VersionManagerService.properties",
                                                        "config"}));
      }
   }

   //-------------------------------------
   /**
    * Create liveconfig directory structure
    */
   void
   createLiveConfig(File pLiveConfigDir, String pNewItemDescriptorName) throws IOException
   {
      try {
         File path = new File(pLiveConfigDir, "atg/epub/file");
         path.mkdirs();

         // Has the same file name as the config copy; the liveconfig version only sets cache-mode
         // locked for the new descriptor.
         File repDef = new File(path, "publishingFiles.xml");
         PrintWriter pw = new PrintWriter(new FileOutputStream(repDef));

         pw.println("<gsa-template>");
         pw.println("  <item-descriptor name=\""+pNewItemDescriptorName+"\" cache-mode=\"locked\">");
         pw.println("  </item-descriptor>");
         pw.println("</gsa-template>");
         pw.flush();

         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                            new String[]{"/atg/epub/file/publishingFiles.xml",
                                                         "liveconfig"}));
      }
   }

   //-------------------------------------
   /**
    * Create AgentConfiguration directory structure
    */
   void
   createAgentConfiguration(File pModuleDir, String pSourceModuleName, String pArchiveName) throws IOException
   {
      File agentDir = null;
      File agentConfigDir = null;
      
      try {
         // AgentConfiguration sits directly in the module root, beside the config and liveconfig
         // directories.
         agentDir = new File(pModuleDir, "AgentConfiguration");
         agentDir.mkdir();
         agentConfigDir = new File(agentDir, "config");
         agentDir.mkdir();
      }
      catch (SecurityException e) {
         throw new IOException(getResource("ErrorCreatingAgentConfig"));
      }

      // Both writers call mkdirs on paths below agentConfigDir, which also creates
      // AgentConfiguration/config.
      createAgentFileSystem(agentConfigDir, pSourceModuleName, pArchiveName);
      createAgentJ2EEConfiguration(agentConfigDir, pSourceModuleName, pArchiveName);
   }

   //-------------------------------------
   /**
    * Create AgentConfiguration/config/atg/epub/file/XXXFileSystem.properties file
    */
   void
   createAgentFileSystem(File pAgentConfigDir, String pSourceModuleName, String pArchiveName) throws IOException
   {
      try {
         File fileDir = new File(pAgentConfigDir, "atg/epub/file");
         fileDir.mkdirs();
         // Same file name as the config-layer file system, so the agent-side component shares the
         // path /atg/epub/file/<Short>FileSystem.
         File fs = new File(fileDir, getRelativeModuleName(pSourceModuleName) + "FileSystem.properties");
         PrintWriter pw = new PrintWriter(new FileOutputStream(fs));

         pw.println("$class=atg.service.vfs.SelectiveDeleteVFSService");
         // {atg.dynamo.root} is written literally; e.g. Publishing.WebAppRef with webappref.war
         // gives {atg.dynamo.root}/Publishing/WebAppRef/j2ee-apps/webappref, limited to jsp and
         // jspf files.
         pw.println("localDirectory={atg.dynamo.root}/"+ pSourceModuleName.replace('.','/') + "/j2ee-apps/" + getArchiveRoot(pArchiveName));
         pw.println("fileExtensions=jsp,jspf");

         pw.flush();
         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                           new String[]{"atg/epub/file/" + getRelativeModuleName(pSourceModuleName) + "FileSystem.properties",
                                                        "AgentConfiguration/config"}));
      }
   }

   //-------------------------------------
   /**
    * Create AgentConfiguration/config/atg/dynamo/service/j2ee/J2EEContainer.properties file
    */
   void
   createAgentJ2EEConfiguration(File pAgentConfigDir, String pSourceModuleName, String pArchiveName) throws IOException
   {
      try {
         File j2eeDir = new File(pAgentConfigDir, "atg/dynamo/service/j2ee");
         j2eeDir.mkdirs();
         File cont = new File(j2eeDir, "J2EEContainer.properties");
         PrintWriter pw = new PrintWriter(new FileOutputStream(cont));

         pw.println("applications+=\\");
         // Adds the source module's application directory, the same path that the agent file
         // system uses as localDirectory.
         pw.println("  {atg.dynamo.root}/"+ pSourceModuleName.replace('.','/') + "/j2ee-apps/" + getArchiveRoot(pArchiveName));
         pw.flush();

         pw.close();
      }
      catch (IOException e) {
         throw new IOException(getResource("ErrorCreatingFile",
                                           new String[]{"atg/dynamo/service/j2ee/J2EEContainer.properties",
                                                        "AgentConfiguration/config"}));
      }
   }

   //-------------------------------------
   /**
    * Return short module name (last component of name)
    */
   String
   getRelativeModuleName(String pSourceModuleName)
   {
      String sourceModule = pSourceModuleName;
      // Keeps only the part after the last dot: Publishing.WebAppRef gives WebAppRef, and a name
      // without dots is returned unchanged.
      int index = pSourceModuleName.lastIndexOf('.');

      if (index > -1) {
         sourceModule = pSourceModuleName.substring(index+1);
      }

      return sourceModule;
   }
   
   //-------------------------------------
   /**
    * Return web archive root. For example, "bca/store/store_store_default.ear" --> "store_store_default"
    */
   String
   getArchiveRoot(String pArchiveName)
   {
      // Backslashes are normalized first so that Windows-style paths split the same way.
      String archiveRoot = pArchiveName.replace('\\','/');
      int index = archiveRoot.lastIndexOf('/');
      if (index > -1) {
         archiveRoot = archiveRoot.substring(index+1, archiveRoot.length());
      }
      
      // Removes only the last extension: a.b.war gives a.b, and a name without a dot stays as is.
      index = archiveRoot.lastIndexOf('.');
      if (index > -1) {
         archiveRoot = archiveRoot.substring(0, index);
      }

      return archiveRoot;
   }
   
   //-------------------------------------
   /**
    * Delete a file or directory recursively
    */
   void
   delete(File pDir)
   {
      if (pDir == null) {
         return;
      }

      // Plain files are removed directly; directories are emptied first because File.delete
      // removes only empty directories.
      if (!pDir.isDirectory()) {
         pDir.delete();
         return;
      }

      String[] files = pDir.list();
      for (int i=0; i<files.length; i++) {
         delete(new File(pDir, files[i]));
      }

      // Results of delete are ignored, so callers get no signal if part of the tree remains.
      pDir.delete();
   }
   
   //-------------------------------------
   /**
    * Return the next JSP item descriptor ID.
    */
   String
   getNextItemDescriptorId() throws IOException
   {
      // Needs a running global Nucleus with an IdGenerator component at this path.
      IdGenerator idgen = (IdGenerator)Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/IdGenerator");

      String ret = null;
      try {
         // Each call draws the next id from the publishingJSPConfigurationCreator id space, giving
         // the new type its code.
         ret = idgen.generateStringId("publishingJSPConfigurationCreator");
      }
      catch (IdGeneratorException e) {
         // Turned into an IOException so it travels the same path as file errors and triggers the
         // module cleanup.
         throw new IOException(getResource("CouldNotGenerateTypeId"));
      }
      return ret;
   }

   TransactionManager getTransactionManager () {
      return (TransactionManager)Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/transaction/TransactionManager");
   }

   String getResource (String pKey) {
      // Both lookups use the bundle loaded once for the licensed default locale; the array form
      // also passes the values to insert into the message.
      return ResourceUtils.getMsgResource(pKey,RESOURCE_NAME,sResourceBundle);
   }
   String getResource (String pKey, String pArgs[]) {
      return ResourceUtils.getMsgResource(pKey,RESOURCE_NAME,sResourceBundle, pArgs);
   }
   
   //-------------------------------------
   /**
    * Use this main method to test this class only.
    */
   public static void
   main(String[] args)
   {
      try {
         PublishingJSPConfigurationCreator c = new PublishingJSPConfigurationCreator();
         // Uses the example arguments from the entry-point documentation; a successful run needs
         // atg.dynamo.root set and a running Nucleus.
         c.createJSPFileConfiguration("Publishing.WebAppRef", "Publishing.WebAppRefVer", "webAppRefJavaServerPage", "webappref.war");
      }
      catch (Exception e) {
         // The process exits with status 1 on any failure and 0 on success.
         e.printStackTrace();
         System.exit(1);
      }
      
      System.exit(0);
   }

}
