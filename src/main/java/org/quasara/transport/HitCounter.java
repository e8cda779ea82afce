/*
 * Keeps a process-wide tally of transfer outcomes per host, shared through one lazily created
 * instance. Upload threads call addSuccess and addFailure concurrently, so both are synchronized,
 * and each call bumps that host's count and the combined total. printReport renders the total and
 * then both tables, with hosts in sorted order because the maps are TreeMaps.
 */
package org.quasara.transport;

import java.util.Map;
import java.util.TreeMap;

import org.quasara.util.Display;

public class HitCounter {
  private Map<String, Integer> success = new TreeMap<String, Integer>();
  private Map<String, Integer> failure = new TreeMap<String, Integer>();
  /**
   * Counts every recorded event, so it equals the sum of all counts: two successes on one host and
   * one failure on another give 3.
   */
  private int total = 0;
  
  private static HitCounter hc = null;
  
  private HitCounter() {
  }
  
  public static HitCounter getInstance() {
    if (hc == null) {
      hc = new HitCounter();
    }
    return hc; 
  }
  
  public synchronized void addSuccess(String host) {
    if (success.containsKey(host)) {
      int count = success.get(host).intValue();
      count++;
      success.put(host, count);
    } else {
      success.put(host, 1);
    }
    total++;
  }
  
  public synchronized void addFailure(String host) {
    if (failure.containsKey(host)) {
      int count = failure.get(host).intValue();
      count++;
      failure.put(host, count);
    } else {
      failure.put(host, 1);
    }
    total++;
  }
  
  public void printReport() {
    StringBuffer buf = new StringBuffer("Total hits: " + total);
    buf.append("\nSuccesses:\n");
    for (String key : success.keySet()) {
      buf.append(key + ": " + success.get(key) + "\n");
    }
    buf.append("\nFailures:\n");
    for (String key : failure.keySet()) {
      buf.append(key + ": " + failure.get(key) + "\n");
    }
    Display.info(buf.toString());
  }
}
