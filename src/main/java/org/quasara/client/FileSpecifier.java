package org.quasara.client;

import java.io.IOException;
import java.util.Vector;

/**
 * A FileSpecifier represents a path on an L-Store system.
 * Note that the parent file specifier does not have a trailing slash /
 */
public interface FileSpecifier{
  public String getFullFilename();
  public String getPath() throws IOException;
  public FileSpecifier getParentFileSpecifier() throws IOException;
  public String getFilename();
  public boolean isDirectory();
  /**
   * @deprecated Do not pass the loginID to a FileSpecifier
   */
  @Deprecated
  public boolean isDirectory(String loginId);
  public boolean exists();
  /**
   * @deprecated Do not pass the loginID to a FileSpecifier
   */
  @Deprecated
  public boolean exists(String loginId);
  public Vector<String> list() throws IOException;
  /**
   * @deprecated Do not pass the loginID to a FileSpecifier
   */
  @Deprecated
  public Vector<String> list(String loginId) throws IOException;
  public boolean makeDir() throws IOException;
  public FileSpecifier addPath(String path);
  /**
   * @deprecated Do not pass the loginID to a FileSpecifier
   */
  @Deprecated
  public boolean makeDir(String loginId) throws IOException;
  /**
   * getSeparator and getSeparatorAsChar must name the same separator. FileSpecifierUtil relies on
   * the char form to split and compare paths.
   */
  public String getSeparator();
  public char getSeparatorAsChar();
  /**
   * For remote specifiers, FileSpecifierUtil expects toString to start with "loginId@host:port"
   * followed by the path.
   */
  public boolean isRemote();
  public long getLength();
  
}
