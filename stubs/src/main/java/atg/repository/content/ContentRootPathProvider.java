// Stand-in for the host platform's ContentRootPathProvider: names the root folder of loaded content.
package atg.repository.content;

import java.io.File;

public interface ContentRootPathProvider {
  File getRootPath();
}
