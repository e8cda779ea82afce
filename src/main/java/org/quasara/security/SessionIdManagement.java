/*
 * Keeps one session per user name in memory and drops it a fixed time after it was stored.
 * addSessionIdInMap draws a random id and stores it with the user and IP in SessionCache, which
 * also queues an expiry in TimeOut. TimeOut's background thread sleeps until the earliest expiry
 * and then removes the due users from the store. validateSessionId decrypts the presented id and
 * compares it, with IP and user name, against the stored entry. Callers and the timer thread share
 * the store and the expiry maps, which are all synchronized collections.
 */
package org.quasara.security;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import org.quasara.util.EncryptDecryptModule;

//keys and SessionIds are String



public class SessionIdManagement
{
	/**
	 * Lifetime used by the singleton: 60*60*1000 = 3,600,000 ms after login.
	 */
	private static final long TIMEOUT = 60*60*1000;
	
	SessionIdManagement(long session_timeout)
	{
		sessions = new SessionCache(session_timeout);	
	}
	
	private interface HandleTimeout
	{
		public void timeout(String userName);
	}

	private class SessionCache
	{
		private final HandleTimeout handler = new HandleTimeout(){
			public void timeout(String userName)
			{
				store.remove(userName);
			}
		};
		private final TimeOut timer;
		
		public SessionCache(long login_timeout_millisecs)
		{
			timer = new TimeOut(login_timeout_millisecs, handler);
		}
						
		private class TimeOut {
		    private final Runnable searchThread = new Runnable() {
		        // Waits on this Runnable's own monitor while no expiry is queued; addEntry
		        // notifies the same object. Returns false only if the thread is interrupted during
		        // that wait.
		        private boolean shouldContinue() {
		            if (times.size() == 0) {
		                try {
		                    synchronized (this) {
		                        this.wait();
		                    }
		                } catch (final InterruptedException e) {
		                    return false;
		                }
		            }
		            return true;
		        }

		        private boolean sleepAllowed(final long time) {
		            try {
		                Thread.sleep(time);
		            } catch (final InterruptedException e) {
		                return false;
		            }
		            return true;
		        }

		        // Gives the earliest expiry time, or null after an interrupt, which makes run
		        // return and ends the timer thread.
		        private Date getFirstKey()
		        {
		        	if (shouldContinue())
		            {
		            return times.firstKey();
		            }
		        	return null;
		        }
		        
		        @Override
		        public void run() {
		        	Date key = getFirstKey();
		        	if(key==null)
		        	{return;}
		            long delay_in_millisec = key.getTime() - System.currentTimeMillis();

		            while (true) {
		                // lingering in this while loop is okay, because if a new
		                // entry is added, we need to wake up here anyway
		                if (delay_in_millisec > 0) {
		                    if (!sleepAllowed(delay_in_millisec)) {
		                        return;
		                    }
		                    delay_in_millisec = key.getTime()
		                            - System.currentTimeMillis();
		                } else {
		                    // Example: a user who logs in at t and again at t+10 min has entries
		                    // at t+60 and t+70 min; at t+60 latest holds t+70, so the remove fails
		                    // and the session survives.
		                    for (final String name : times.get(key)) {
		                        // the entry of an earlier login leaves a later session alone
		                        if (latest.remove(name, key))
		                            handler.timeout(name);
		                    }
		                    times.remove(key);
		                    key = getFirstKey();
		                    if(key==null)
		    				{
		    					return;//TODO Handle this Better.
		    				}
		                    delay_in_millisec = key.getTime()
		                            - System.currentTimeMillis();
		                }
		            }
		        }
		    };
		    private final long timeout_millisecs;
		    private final Thread thread;

		    public void addEntry(final String login) {

		    	Date now = new Date();
		    	// Expiry is now plus the timeout; logins in the same millisecond share one Date
		    	// key and one list.
		    	now.setTime(now.getTime()+timeout_millisecs);

		        if (!times.containsKey(now)) {
		            times.put(now, new LinkedList<String>());
		        }
		        times.get(now).add(login);
		        // Overwrites any earlier expiry for this login, so only the newest entry can
		        // expire it.
		        latest.put(login, now);

		        synchronized (searchThread) {
		            searchThread.notify();
		        }
		    }

		    public TimeOut(final long login_timeout_millisecs,
		            final HandleTimeout timeoutHandler) {
		        this.timeout_millisecs = login_timeout_millisecs;
		        // Starts in the constructor body, after the field initializers have created times
		        // and latest, so run sees both maps.
		        thread = new Thread(searchThread);
		        thread.start();
		    }

		    /* needs to be a sorted map because we check the first entry */
		    // a sorted set does not (!!) do the job, since we want to remove
		    // all entries with the same time
		    private final SortedMap<Date, List<String>> times = Collections
		            .synchronizedSortedMap(new TreeMap<Date, List<String>>());
		    private final Map<String, Date> latest = Collections
		            .synchronizedMap(new HashMap<String, Date>());
		}
	
		
		private final Map<String, UserInformation>  store = 
			Collections.synchronizedMap(new HashMap<String, UserInformation>());
		
		public void remove(final String userName)
		{
			store.remove(userName);
		}
		
		public UserInformation getUserInfo(final String userName )
		{
			return store.get(userName);
		}
		
		public void put(final String userName , final UserInformation userinfo )
		{
			store.put(userName,userinfo);
			timer.addEntry(userName);
		}		
	}
	
	private final Random randomSource = new SecureRandom();
	private final  SessionCache sessions;
	private static SessionIdManagement instance = null;
	
	/**
	 * Creates the shared instance lazily with the one-hour TIMEOUT; synchronized so concurrent
	 * first calls build one instance and one timer thread.
	 */
	public static synchronized SessionIdManagement getSessionIdObject()
	{
		if(instance==null)
		{
		instance =  new SessionIdManagement(TIMEOUT);
		}
		return instance;
	}
	
	private String generateSessionId() {
		// Decimal text of a random 64-bit value, possibly with a leading minus sign.
		return Long.toString(randomSource.nextLong());
	}

	public String addSessionIdInMap(final String userName,
			final String ipAddress) {
		final String session = generateSessionId();
		final UserInformation userinfo = new UserInformation(userName, session,
				ipAddress);
		sessions.put(userName, userinfo);
		return session;
	}

	public boolean validateSessionId(final String newEncSessionId,
			final String newipAddress, final String userName)
			throws EncryptDecryptModule.EncryptionException {
		final EncryptDecryptModule encrypter = new EncryptDecryptModule();
		final String newSessionId = encrypter.decrypt(newEncSessionId);
		final UserInformation userinfo = sessions
				.getUserInfo(userName);
		// True only if the decrypted id, IP and user name all equal the stored entry; with no
		// stored session userinfo is null and equals gives false. The decrypted id and IP must be
		// non-null, since equals calls their equals.
		return (new UserInformation(userName, newSessionId, newipAddress)
				.equals(userinfo)) ? true : false;
	}

	public void removeSessionIdInMap(final String sessionId,
			final String userName, final String ipAddress) {
		sessions.remove(userName);
	}
}
