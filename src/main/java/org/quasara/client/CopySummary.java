package org.quasara.client;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class CopySummary {
  /**
   * All access goes through synchronized methods, so several threads can record results.
   */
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
  /**
   * Returns the live list, not a copy, and iterating it happens outside the lock.
   */
  public synchronized Iterable<FileOperation> getFailedElements(){
    return this.failed;
  }
  
  
  static public CopySummary parseFile(File source) throws IOException{
    // TODO: write code
    // read from file to create a CopySummary object
    return null;
  }
  
  static public void writeSummaryToFile(CopySummary summary, File destination) throws IOException{
    // TODO: write code
    // write summary as a file
  }

}
