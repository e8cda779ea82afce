/*
 * Tally of a copy run that counts successes and keeps each failed FileOperation, plus a writer
 * that renders the tally as text. Every accessor synchronizes on the instance, so several copy
 * threads can report into one summary.
 */
package org.quasara.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.quasara.util.Display;

public class CopySummary {
  private List<FileOperation> failed = new Vector<FileOperation>();
  private int successful = 0;
  
  public synchronized void addSuccess(){
    this.successful++;
  }
  
  public synchronized void addFailed(FileOperation co){
    this.failed.add(co);
  }
  
  public synchronized int getSuccessCount(){
    return this.successful;
  }
  
  public synchronized int getFailedCount(){
    return this.failed.size();
  }
  public synchronized Iterable<FileOperation> getFailedElements(){
    return this.failed;
  }
  
  
  static public CopySummary parseFile(File source) throws IOException{
    // TODO: write code
    // read from file to create a CopySummary object
    return null;
  }
  
  /**
   * With no destination the summary goes to the standard output.
   */
  static public void writeSummaryToFile(CopySummary summary, File destination) throws IOException{
    String nl = System.getProperty("line.separator");
    // The text is one summary line such as "3 successful. 1 failed.", then one "failed:" line per
    // failed operation, each ended with the platform line separator.
    StringBuilder text = new StringBuilder(summary.getSuccessCount() + " successful. " + summary.getFailedCount() + " failed." + nl);
    for( FileOperation op : summary.getFailedElements() ){
      text.append("failed: " + op + nl);
    }
    // A null destination sends the text to Display; otherwise Files.writeString with default
    // options creates the file or replaces its contents.
    if( destination == null ){
      Display.info(text);
    }
    else{
      Files.writeString(destination.toPath(), text);
    }
  }

}
