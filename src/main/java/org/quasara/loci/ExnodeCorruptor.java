/*
 * Wraps an exnode so that reads from a random set of depots fail. The constructor collects the
 * depot list from the wrapped exnode and picks the requested number of distinct entries once. Each
 * mappings call wraps the underlying mapping set afresh. Its iterator swaps any data mapping whose
 * read host is a chosen entry for a copy whose read capability points at an unusable host.
 * Metadata passes straight through.
 */
package org.quasara.loci;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.MappingSet;
import edu.utk.cs.loci.exnode.Metadata;
import edu.utk.cs.loci.exnode.MetadataContainer;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.quasara.util.Predicate;

public class ExnodeCorruptor implements Exnode {

	private final Exnode theExnode;

	private final Vector<String> badDepots;

	private Vector<String> badDepots() {
		return badDepots;
	}

	public ExnodeCorruptor(Exnode xnd, int badDepots) {
		theExnode = xnd;
		this.badDepots = chooseBadDepots(ExnodeUtil.getDepotsFromExnode(xnd), badDepots);
	}

	/**
	 * Draws with an unseeded Random and redraws on duplicates, so the chosen set differs between
	 * runs. bad must not exceed the number of distinct entries in list, or the redraw loop cannot
	 * finish.
	 */
	private Vector<String> chooseBadDepots(Vector<String> list, int bad) {
		Vector<String> out = new Vector<String>();

		Random rnd = new Random();

		for (int i = 0; i < bad; i++) {
			String element = list.elementAt(rnd.nextInt(list.size()));

			while (out.contains(element)) {
				element = list.elementAt(rnd.nextInt(list.size()));
			}
			out.add(element);
		}

		return out;
	}

	private class MyMappings implements MappingSet {
		private final MappingSet base;

		private class MyIterator implements Iterator<Mapping> {

			private class MessedUpMapping extends DataMapping {

				// Replaces the read capability with one pointing at an unusable host
				private class BadAllocation extends Allocation {

					private static final long serialVersionUID = -2137543446311763591L;

					public BadAllocation(Allocation base) {
						// Keeps the original write and manage capabilities, so only reads through
						// this allocation are affected.
						super(base.getReadCapability(), base.getWriteCapability(), base.getManageCapability());
					}

					public Capability getReadCapability() {
						try {
							return new Capability("http://garbage.garbage/test");
						}
						catch (URISyntaxException e) {
							e.printStackTrace();
							return null;
						}
					}
				}

				private final Mapping base;

				public MessedUpMapping(Mapping base) {
					this.base = base;
				}

				/**
				 * Only getMetadata, iterator and getAllocation forward to the wrapped mapping.
				 */
				public Metadata getMetadata(String name) {
					return base.getMetadata(name);
				}

				public Iterator<Metadata> iterator() {
					return base.iterator();
				}

				public Allocation getAllocation() {
					return new BadAllocation(base.getAllocation());
				}

				public String toXML() {
					return null;
				}
			}

			private final Iterator<Mapping> base;
			private final Predicate<String> condition;

			public MyIterator(Iterator<Mapping> base, Predicate<String> shouldIKill) {
				this.condition = shouldIKill;
				this.base = base;
			}

			public boolean hasNext() {
				return base.hasNext();
			}

			public Mapping next() {
				// Only DataMapping instances are checked against the chosen hosts; every other
				// mapping is returned unchanged.
				Mapping thisone = base.next();

				if (thisone instanceof DataMapping) {
					if (condition.isIncluded(thisone.getAllocation().getReadCapability().getHost())) {
						return new MessedUpMapping(thisone);
					}
					else {
						return thisone;
					}
				}
				return thisone;
			}

			public void remove() {
				base.remove();
			}

		}

		public MyMappings(MappingSet base) {
			this.base = base;
		}

		public void add(Mapping m) {
			base.add(m);
		}

		private final Predicate<String> pred = new Predicate<String>() {

			// Matches only when the read capability's host string equals a chosen entry exactly.
			public boolean isIncluded(String readHost) {
				for (String host : badDepots()) {
					if (readHost.equals(host)) {
						return true;
					}
				}
				return false;
			}

		};

		public Iterator<Mapping> forOffset(Long offset) {
			return null;
		}

		@Override
		public synchronized Iterator<Mapping> iterator() {
			return new MyIterator(base.iterator(), pred);
		}

	};

	/**
	 * Each call builds a new wrapper over the same base set and the same chosen depots, so
	 * repeated iteration corrupts the same mappings.
	 */
	public MappingSet mappings() {
		return new MyMappings(theExnode.mappings());
	}

	public MetadataContainer metadata() {
		return theExnode.metadata();
	}
}
