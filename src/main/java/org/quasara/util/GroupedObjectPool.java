package org.quasara.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * A pool of reusable objects grouped by a key.
 * 
 * Objects are added to the pool with <code>putBack(T, U)</code> and retrieved
 * again with <code>getObject(T)</code>, which returns null when no unused
 * object is available for the key. Objects handed out are tracked as used
 * until they are put back or removed with <code>releaseWithPrejudice(T, U)</code>.
 */

public class GroupedObjectPool< T, U >{
	/**
	 * Checked only in addToPool, which putBack calls only for a key that has no group yet.
	 */
	private static final int MAX_OBJECTS = 1000;
	/**
	 * A map of keys to unused objects that could be used again
	 */
	private Map< T, Stack< U > > objectsMap=null;
	private Map< T, Integer > stats=null;
	/**
	 * A list containing the objects currently being used, 
	 * awaiting clients to call <code>putBack</code> or <code>releaseWithPrejudice</code>.
	 */
	private List< U > usedObjectsList = null;	
	
	private int totalObjects=0;
	
	/**
	 * All map, count and used-list changes happen under this lock. addToPool takes it again from
	 * inside putBack, which Java allows.
	 */
	private Object lock = new Object();
	
	public GroupedObjectPool(){
		objectsMap = new HashMap< T, Stack< U > >();
		stats = new HashMap< T, Integer >();
		usedObjectsList = new Vector< U >();
	}
	
	/**
	 * Returns an object to the pool, adding it as a new pooled object
	 * if no group exists yet for the given key.
	 * @throws Exception if the pool is full.
	 */
	public void putBack( T condition, U pooledObject ) throws Exception{
	    // Under a known key the object is pushed and marked unused without touching totalObjects
	    // or the MAX_OBJECTS check.
	    synchronized( lock ) {
		if(objectsMap.containsKey( condition ) ){
		    //if the pool already contains this key, just add the object
		    //back to the pool
		    objectsMap.get( condition ).push( pooledObject );
		    Log.trace( "returned  " + pooledObject + " to the pool" );			
		    usedObjectsList.remove( pooledObject );
		}else{
		    //if no group exists for this key create a new pool entry and
		    //add the object to it
			Log.trace("adding a new object");
			addToPool(condition, pooledObject);
		}
	    }
	}
	/**
	 * The object is not pushed back; it only leaves the count and the used list. An unknown key
	 * changes nothing.
	 */
	public void releaseWithPrejudice( T condition, U pooledObject ) {
	    synchronized( lock ) {
		if (objectsMap.containsKey(condition)) {
		    totalObjects--;
		    Log.trace(pooledObject+" was released with prejudice, removing it from the pool");
		    usedObjectsList.remove (pooledObject);
		} else Log.warn("Trying to remove an object that doesn't belong in the pool!!!");
	    }
	}
	private void addToPool(T criterion, U object) throws Exception {
	    synchronized( lock ) {
		if(totalObjects >= MAX_OBJECTS)
		    throw new Exception("Pool is full");
		if(objectsMap.containsKey(criterion) ) {
		    objectsMap.get(criterion).push(object);
		}else{
		    Stack< U > newStack = new Stack< U >();
		    newStack.push( object );
		    objectsMap.put( criterion, newStack );
		    // Starts the per-key reuse count that getStats reports.
		    stats.put(criterion, new Integer(0));
		}
		totalObjects++;
	    }
	}
	
	/**
	 * Retrieves an object from the pool.  If no object is available
	 * null is returned.
	 * @param criterion is the key of the group to take the object from
	 * @return a pooled object or null
	 * @throws Exception if the object is already in use
	 */
	public U getObject( T criterion ) throws Exception{
		U out = null;
		synchronized( lock )
		{		
			if( objectsMap.containsKey( criterion ) )
			{
				//if containing the requested group, see if anything is left within it
				Stack< U > groupedObjects = objectsMap.get( criterion );
				//if there is an unused object available for reuse, take it
				if( !groupedObjects.empty() ){
					// Stacks are LIFO, so the most recently returned object is reused first.
					out = groupedObjects.pop();
					Log.trace( "reusing  " + out );
					stats.put(criterion, stats.get(criterion)+1);
				}
			}else{
				out = null;
			}
			// Matching uses equals, so an object equal to one still in use is refused. A miss
			// never enters the list, so a null result passes.
			if (usedObjectsList.contains(out)) {
			    throw new Exception("Trying to use an already active object");
			}
			if (out != null) {
			    usedObjectsList.add ( out );
			}
		}
		return out;
	}
	
	
	public String toString(){
		//print all the pooled objects out
		StringBuffer sb=new StringBuffer("");
		sb.append("\n-------------\n");
		
		for(Stack< U > grouping: objectsMap.values()){
			for(U conn: grouping){
				sb.append(conn.toString()+"\n");
			}
		}
		sb.append(totalObjects+" Objects in pool. "+usedObjectsList.size()+" used.\n");
		sb.append("-------------\n");
		return sb.toString();
	}
	
	public int getTotalObjects(){
		return totalObjects;
	}
	
	public int getUsedObjects(){
		return usedObjectsList.size();
	}
	public String getStats(){
		StringBuffer out = new StringBuffer("");
		for (T addr : stats.keySet()){
			out.append(addr+": " + stats.get(addr));
			out.append ("\n");
		}
		return out.toString();
	}
}
