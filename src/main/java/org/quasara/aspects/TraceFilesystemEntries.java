/*
 * Logs each directory creation. Before any public void makeDirectory(LstoreFile) runs, except when
 * the executing object is a NamespaceFilter, the file is written to Log.info with a fixed prefix.
 * beforeMakeDirectory forwards to the same logging for direct callers.
 */
package org.quasara.aspects;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;

@Aspect
@ajcPrivileged
public class TraceFilesystemEntries
	{
		private void show ( String info )
			{
				Log.info ( new StringBuilder ().append ( "TraceFileSystemEntries - " ).append ( info ).toString () ) ;
			}

		private static final TraceFilesystemEntries ajc$perSingletonInstance = new TraceFilesystemEntries () ;

		public static TraceFilesystemEntries aspectOf ()
			{
				return ajc$perSingletonInstance ;
			}

		public void beforeMakeDirectory ( LstoreFile file )
			{
				beforeMakingFilesystemEntry ( file ) ;
			}

		/**
		 * args(file) binds the directory argument so the advice can print it.
		 */
		@Pointcut ( value = "(execution(public void makeDirectory(org.quasara.util.LstoreFile)) && (!this(NamespaceFilter) && args(file)))"
		)
		public void makingFilesystemEntry ( LstoreFile file )
			{
			}

		@Before ( value = "makingFilesystemEntry(file)"
		)
		public void beforeMakingFilesystemEntry ( LstoreFile file )
			{
				// A null file makes toString throw here, and since this is before advice,
				// makeDirectory then does not run.
				show ( new StringBuilder ().append ( "mkdir: " ).append ( file.toString () ).toString () ) ;
			}
	}
