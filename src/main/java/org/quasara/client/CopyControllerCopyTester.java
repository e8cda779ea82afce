/*
 * Copies a local file or directory tree to a destination through CopyController. A single file
 * becomes one copy operation into the destination directory. For a directory, it is first
 * recreated under the destination, then walked with HierarchyIterator; each non-container entry
 * gets its parent directories made and is queued, with doneWithCopying called once at the end.
 */
package org.quasara.client;

import java.io.File;
import java.io.IOException;

import org.quasara.transport.CopyController;
import org.quasara.util.DualFile;
import org.quasara.util.HierarchyIterator;

/**
 * Example of how to tie a copy using CopyController
 * 
 *
 */
public class CopyControllerCopyTester extends AbstractCopyTester{


	public CopyControllerCopyTester(String src, String dst){
		super(src, dst);
	}
	
	@Override
	public void performCopy() throws IOException{

		File src = new File(source);
		long fileSize = src.length();
		
		if (src.isDirectory()){
			// destination is overwritten here so the recursive copy builds paths under the new
			// directory, e.g. destination /a with source directory docs becomes /a/docs.
			destination = destination + "/" + src.getName();
			makeDir(FileSpecifierFactory.getFileSpecifier(destination, "lstore_root"));
			performRecursiveCopy(src);
		}
		else{
			CopyController cc = new CopyController(opt);
			cc.addCopyOperation(source, destination + "/" + src.getName(), fileSize);
			cc.doneWithCopying();
		}
	}

	/**
	 * Perform the copy between directories  (examines all the files in the directory)
	 * @param src
	 * @throws IOException
	 */
	private void performRecursiveCopy(File src) throws IOException{

		HierarchyIterator<DualFile> iterator = new HierarchyIterator<DualFile>(new DualFile(src));
		
		CopyController controller = new CopyController(opt);
		
		DualFile df = null;
		String newDest = null;
		
		while (iterator.hasNext()){
			df = iterator.next();
			// Strips the source directory prefix from each entry path and appends the rest, so
			// source /home/docs and entry /home/docs/x/y.txt give destination/x/y.txt.
			newDest = destination + df.getFile().toString().substring(src.getPath().length());

			if (df.isContainer()){
				continue;
			}
			long fileSize = df.getFile().length();
			makeDir(FileSpecifierFactory.getFileSpecifier(newDest, "lstore_root").getParentFileSpecifier());
			controller.addCopyOperation(df.getFile().toString(), newDest, fileSize);

		}
		controller.doneWithCopying();
	}
}
