/*
 * Tracks parity jobs per file and sends them to depots. Callers register a file's parity mappings
 * with addFileParityInfo. A background JobSubmitter, started with the singleton, takes jobs from
 * WeaverJobQueue, records each through addToStatusTable and sends it as an NFU operation,
 * reporting failures to the job's callback address. Reports arriving through updateStatusTable are
 * counted, and once all of a file's needed jobs are submitted and completed, its mappings are
 * returned with allocations dropped for failed slices. Every access to the shared tables happens
 * under the instance's monitor.
 */
package org.quasara.erasure;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.Metadata;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.quasara.core.ReportParityApi;
import org.quasara.core.ReportParityImplementation;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.nfu.IbpNfu;
import org.quasara.ibp.nfu.IbpNfuConnection;
import org.quasara.ibp.nfu.IbpNfuParameter;
import org.quasara.loci.ParityMapping;
import org.quasara.util.FileID;
import org.quasara.util.Log;

public class WeaverTaskManager
{
  private static final int MAX_RETRIES = 5;
  private static final long BACKOFF_TIME = 500;

  /**
   * Per file: the number of parity jobs needed, submitted and completed.
   */
  private HashMap<FileID, JobStatus>       jobStatusTable;
  /**
   * Per slice id: false if its latest report counted any failure, otherwise true.
   */
  private HashMap<String, Boolean>         fileSliceTable;
  /**
   * Maps each slice id to its owning file; filled when a job is submitted.
   */
  private HashMap<String, FileID>          fileIDs;
  private HashMap<FileID, List<ParityMapping>> sliceParityTable;

  private static WeaverTaskManager   instance = null;

  private WeaverTaskManager( )
  {
    Log.info("Starting Task Manager and Getting the default queue");

    jobStatusTable = new HashMap<FileID, JobStatus>( );
    fileSliceTable = new HashMap<String, Boolean>( );

    sliceParityTable = new HashMap<FileID, List<ParityMapping>>( );
    fileIDs = new HashMap<String, FileID>( );

  }

  /**
   * When no instance exists, this creates one and starts the JobSubmitter thread; later calls
   * return the same instance.
   */
  public static WeaverTaskManager getInstance( )
  {

    if( instance == null )
    {
      instance = new WeaverTaskManager( );
      Thread submitterThread = new Thread( new JobSubmitter( ) );
      submitterThread.start( );
    }

    return instance;
  } 

  public static void startWeaverTaskManager( )
  {
    getInstance( );
  }

  /**
   * Must come before any of the file's jobs are submitted, since addToStatusTable ignores
   * unregistered files. Needed becomes the list size, and registering the file again resets its
   * counters.
   */
  public synchronized void addFileParityInfo( FileID fid, 
                                              List<ParityMapping> l )
  {
    jobStatusTable.put( fid, new JobStatus( l.size( ), 0, 0 ) );
    sliceParityTable.put( fid, l );
  }

  /**
   * Parses a report of the form sliceId|parityFailures|sliceFailures; fewer than three fields or
   * non-numeric counts throw. Returns the file's parity info only when this report finishes the
   * file, otherwise null.
   */
  public synchronized FileParityInfo updateStatusTable( String report )
  {
    String[] parts = report.split( "\\|" );

    String sliceId = parts[0];
    String parityText = parts[1];
    String sliceText = parts[2];

    // An unknown slice yields null here and is logged as not found.
    FileID fileId = fileIDs.get( sliceId );

    if( jobStatusTable.containsKey( fileId ) )
    {
      // Each report counts as one completion, so a repeated report for the same slice counts twice
      // and overwrites its outcome.
      jobStatusTable.get( fileId ).incrementCompleted( );
      // For example, "s7|0|2" gives 2 failures and marks s7 failed, while "s7|0|0" marks it
      // successful.
      int failures = Integer.parseInt( parityText ) + 
                     Integer.parseInt( sliceText );

      if( failures > 0 )
      {
        fileSliceTable.put( sliceId, false );
      }
      else
      {
        fileSliceTable.put( sliceId, true );
      }

      if( isFileDone( fileId ) )
      {
        if( checkFileOutcome( fileId ) )
        {
          Log.info( "Parity completed without errors: " +
                    jobStatusTable.get( fileId ).getSubmitted( ) +
                    " Submitted, " +
                    jobStatusTable.get( fileId ).getCompleted( ) +
                    " completed.");

          return new FileParityInfo( sliceParityTable.get( fileId ), 
                                     fileId );
        }
        else
        {
          Log.info( "Parity completed with errors: " +
                    jobStatusTable.get( fileId ).getSubmitted( ) +
                    " Submitted, " +
                    jobStatusTable.get( fileId ).getCompleted( ) +
                    " completed.");

          return new FileParityInfo( 
                       removeFailedParities( sliceParityTable.get( fileId )),
                       fileId );

        }
      }
        
    }
    else
    {
      Log.info( "FileID not found!!! " + fileId );
    }
    return null;
  }


  /**
   * Keeps successful parities and replaces each failed one with a new mapping that holds only its
   * metadata, in the same order. A parity's slice is keyed by its allocation's read capability
   * string, which must have a recorded outcome.
   */
  private List<ParityMapping> removeFailedParities( List<ParityMapping> list )
  {
    List<ParityMapping> result = new Vector<ParityMapping>( );
    for( ParityMapping parity: list )
    {
      String sliceId = parity.getAllocation( ).getReadCapability( ).toString( );

      if( fileSliceTable.get( sliceId ) )
      {
        result.add( parity );
      }
      else
      {
        Log.info( "Found a failed slice. removing allocation from it" );
        ParityMapping newParity = new ParityMapping( );

        Iterator<Metadata> metadataIterator = parity.iterator( );

        while( metadataIterator.hasNext( ) )
        {
          Metadata metadata = metadataIterator.next( );
          Log.info( "copying " + 
                    metadata.toXML( ) +
                    " to the new parity Mapping" );
          newParity.add( metadata );
        }
        result.add( newParity );
      }
    }
    return result;
  }

  /**
   * FileIDs are compared by reference, so only the FileID object stored by addToStatusTable
   * matches. Slices not yet reported map to null, which checkFileOutcome ignores.
   */
  private HashMap<String, Boolean> getStatusOf( FileID id )
  {
    HashMap<String,Boolean> statusMap = new HashMap<String, Boolean>( );
    for( String sliceId: fileIDs.keySet( ) )
    {
      if( fileIDs.get( sliceId ) == id )
      {
        statusMap.put( sliceId, fileSliceTable.get( sliceId ) );
      }
    }

    return statusMap;
  }

  private boolean checkFileOutcome( FileID fileId )
  {
    HashMap<String, Boolean> statusMap = getStatusOf( fileId );
    if( statusMap.containsValue( false ) )
    {
      return false;
    }
    return true;
  }

  /**
   * Runs before each send, so a job counts as submitted even if sending then fails. The
   * slice-to-file mapping lets updateStatusTable route reports.
   */
  synchronized void addToStatusTable( WeaverJob job )
  {
    FileID fileID = job.getFileId( ); 

    if( jobStatusTable.containsKey( fileID ) )
    {
      jobStatusTable.get( fileID ).incrementSubmitted( );
      fileIDs.put( job.getSliceId( ), fileID );
    }
    else
    {
      Log.info( "Trying to add a non registered parity task!!!" );
    }
  }

  // a file is done when every needed parity has been submitted and completed
  private synchronized boolean isFileDone( FileID id )
  {
    // Example: needed 3, submitted 3 and completed 3 gives true, while submitted 2 gives false.
    // The file must already be registered.
    if( jobStatusTable.get( id ).getNeeded( ) == 
        jobStatusTable.get( id ).getCompleted( ) 
        &&
        jobStatusTable.get( id ).getCompleted( ) ==
        jobStatusTable.get( id ).getSubmitted( ) )
    {
      return true;
    }

    return false;
  }

  /**
   * Runs forever on the thread that getInstance starts.
   */
  protected static class JobSubmitter implements Runnable
  {
    public void run( )
    {
      WeaverJobQueue queue= WeaverJobQueue.getInstance( );
      queue.printJobQueue( );
      while( true )
      {
        WeaverJob job = queue.get( );
        try
        {
          // Any exception, including exhausted retries, becomes a failure report, and the loop
          // moves on to the next job.
          submitJob( job );
        }
        catch( Exception e )
        {
          failSlice( job );
          e.printStackTrace( );
        }
      }  
    }

    /**
     * A rejected report is only logged.
     */
    private void failSlice( WeaverJob job )
    {
      Log.info( "FAILED TO CREATE FAULT TOLERANCE FOR " + 
                job.getFilename( ) );
 
      ReportParityApi reportApi = 
        new ReportParityImplementation( job.getCallBackAddress( ) );

      boolean result = reportApi.reportParityFailure( job );

      if( !result )
        Log.info( "Could not report failure of weaver job!!! " );
    }


    /**
     * Sends "sliceId|parityCommand" as one ASCII input parameter to the job's depot. Only
     * IBPException is retried, up to MAX_RETRIES attempts; after the last attempt it throws a
     * generic IBPException.
     */
    private void submitJob( WeaverJob job ) 
      throws UnsupportedEncodingException, IBPException
    {
      // add task to the status table
      WeaverTaskManager.getInstance( ).addToStatusTable( job );

      String message = job.getSliceId( ) + "|" + 
                       job.getParityCommand( );

      IbpNfuParameter parameter = null;

      byte[] byteArray = message.getBytes( "US-ASCII" );
      parameter = new IbpNfuParameter( 
                       IbpNfu.IOType.IBP_VAL_IN, 
                       byteArray, 
                       0, 
                       byteArray.length );

      IbpNfuParameter[] params = { parameter };
      IbpProtocol.IbpTimer timeout = new IbpProtocol.IbpTimer( 60, 60 );
      int op = 1; // nfuOperation opcode 

      IbpNfuConnection nfuConnection = new IbpNfuConnection( );

      int retries = 0;

      boolean done = false;

      long backoff = BACKOFF_TIME;
      while( retries < MAX_RETRIES && !done )
      {
        try
        {
          nfuConnection.nfuOperation( 
            job.getDepot( ), 
            op, 
            params.length, 
            params,
            timeout );
          done = true;
        }
        catch( IBPException e )
        {
          Log.error( "Retry #"  + retries +
                   ". Failed to send parity job to " +
                    job.getDepot( ) + 
                   ". Error was: " + e.getMessage( ) );
          ++retries;
          backoff *= 2;
        }
      }

      if( !done )
      {
        Log.error( "Failed to submit parity to " + job.getDepot( ) );
        throw new IBPException( IbpProtocol.IBP_E_GENERIC );
      }

    }
  } 

  /**
   * Completed rises with each report and submitted with each job sent; both start from the values
   * given at registration.
   */
  private class JobStatus
  {
    private int submitted;
    private int completed;
    private int needed;

    JobStatus( int needed, int submitted, int completed )
    {
      this.submitted = submitted;
      this.completed = completed;
      this.needed = needed;
    }

    public int getCompleted( )
    {
      return completed;
    }

    public void setCompleted( int completed )
    {
      this.completed = completed;
    }

    public int getSubmitted( )
    {
      return submitted;
    }

    public void setSubmitted( int submitted )
    {
      this.submitted = submitted;
    }

    public void incrementSubmitted( )
    {
      ++submitted;
    }

    public void incrementCompleted( )
    {
      ++completed;
    }

    public int getNeeded( )
    {
      return needed;
    }

    public void setNeeded( int needed )
    {
      this.needed = needed;
    }
  }
}
