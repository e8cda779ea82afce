/*
 * Tells the lserver that one file's upload is finished, passing its completed and failed slices,
 * then reports the confirmation to the CopyController. The result of sendCompletedUpload is only
 * logged. After an IOException the stack trace is printed and doneConfirmingFile is still called,
 * so the controller's confirmation count drops by one on every run.
 */
package org.quasara.transport;

import java.io.IOException;

import org.quasara.client.FileSpecifier;
import org.quasara.client.FileSpecifierFactory;
import org.quasara.client.FileSpecifierUtil;
import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;
import org.quasara.client.Options;
import org.quasara.util.Log;

public class ConfirmFileTask implements Runnable {
  private Options opts;
  private CopyController callBack;
  private CompletedSliceList csl;
  private String file;
  
  public ConfirmFileTask(Options options,CopyController controller,String name,CompletedSliceList completed) {
    opts=options;
    callBack=controller;
    file=name;
    csl=completed;
  }
  
  public void run () {
    FileSpecifier lf;
    try {
      lf = FileSpecifierFactory.getFileSpecifier(file, opts.getLoginId());
      String path=lf.getPath();
      String fileName=lf.getFilename();
      LstoreApi api=new LstoreApiImplementation(FileSpecifierUtil.getRemoteAddress(lf));
      boolean success=api.sendCompletedUpload(fileName, path, opts.getDuration(), opts.getRedundancyLevel(), csl, opts.getLoginId(), opts.getDstLun());
      Log.trace("Upload result: "+success);
    } catch (IOException e) {
      e.printStackTrace();
    }
    callBack.doneConfirmingFile(file);
  }
  
}
