/*
 * Runs parity encoding and rebuilding end to end on two local IbpDepots. slice stores data on a
 * depot and wraps it as a DataMapping. start hands the exnode to ParityGenerator, which makes the
 * depots report to this test's ServerSocket. report answers that socket as an lserver would and
 * returns one parity result. encode waits for the expected number of results, feeds them to the
 * WeaverTaskManager and returns the finished file's parity list. The job queue and task manager
 * are started before each test, and rebuild builds a level-2 exnode by hand to drive Rebuilder
 * directly.
 */
package org.quasara.erasure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.PhysicalSyncFile;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.SetOfCapabilities;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.ParityMapping;
import org.quasara.lserver.DepotStoreStatic;
import org.quasara.lserver.LserverFixture;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;

import standin.IbpDepot;

public class WeaverJobTest {
	private final IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(10, 10);
	private final Connection conn = new Connection();
	private IbpDepot depotA, depotB;
	/**
	 * Bound to port 0 to get a free port; start passes that port to ParityGenerator as the place
	 * to report to.
	 */
	private ServerSocket lserver;
	/**
	 * Filled by report's accept threads and drained one entry per report call. A call can
	 * therefore return a result that came over a connection another call's thread accepted.
	 */
	private final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();

	@Before
	public void start() throws Exception {
		// as the lserver does, with the queue made first: its lazy singleton is not thread-safe
		WeaverJobQueue.getInstance();
		WeaverTaskManager.startWeaverTaskManager();
		depotA = new IbpDepot(0);
		depotA.start();
		depotB = new IbpDepot(0);
		depotB.start();
		lserver = new ServerSocket(0);
	}

	@After
	public void stop() throws Exception {
		depotA.stop();
		depotB.stop();
		lserver.close();
	}

	private DataMapping slice(IbpDepot depot, long offset, String data, long paritySize) throws Exception {
		// The allocation is sized to the data, with one byte as the floor for an empty string.
		SetOfCapabilities caps = conn.allocate(new Depot("127.0.0.1", depot.getPort()), 0, 10, Math.max(1, data.length()),
				new IbpAttributes(3600, IbpProtocol.Reliability.IBP_HARD, IbpProtocol.StorageTypes.IBP_BYTEARRAY));
		conn.store(caps.getWriteCapability(), timer, data.getBytes(), data.length());
		DataMapping m = new DataMapping();
		m.setAllocation(new Allocation(caps.getReadCapability(), caps.getWriteCapability(), caps.getManageCapability()));
		m.add(new IntegerMetadata("exnode_offset", offset));
		m.add(new IntegerMetadata("logical_length", data.length()));
		// The parity size can exceed the data, as 4 for "xyz"; the parity is then padded with
		// zeros up to that size.
		m.add(new IntegerMetadata("parity_slice_size", paritySize));
		return m;
	}

	/** What a depot reports to the lserver, answered as the lserver does (its connections are kept). */
	private String report() throws Exception {
		// Each call starts one accepting thread. A thread still blocked in accept when the test
		// ends leaves through the caught exception once stop closes the socket.
		new Thread() {
			public void run() {
				try {
					Socket s = lserver.accept();
					// Request.read returns null once the peer closes, which ends the loop; until
					// then every request on the connection gets an OK reply.
					for (Request req; (req = Request.read(s.getInputStream())) != null;) {
						reports.add(req.getRequest() + ": " + req.getAttribute("parity result"));
						LStoreRequests.createBasicReply(true).write(s.getOutputStream());
					}
				} catch (Exception e) {
				}
			}
		}.start();
		// poll returns null after 20 seconds without a report, which fails the test here. The
		// request name prefix is stripped so only the parity result is returned.
		return reports.poll(20, TimeUnit.SECONDS).replace("report parity creation: ", "");
	}

	private byte[] load(ParityMapping p) throws Exception {
		// Sized by the parity mapping's logical_length, so the whole slice is read from offset 0.
		byte[] buf = new byte[(int) p.getMetadata("logical_length").getInteger().longValue()];
		conn.load(p.getAllocation().getReadCapability(), timer, buf, buf.length, 0L);
		return buf;
	}

	/**
	 * Level 1 over 2 depots, the data given in reverse; depot B is listed with resource bResource.
	 * The depots report to this test's lserver socket.
	 */
	private FileID start(int bResource, List<DataMapping> data) throws Exception {
		BasicExnode x = new BasicExnode();
		// Mappings go in last to first, so the results cannot depend on the exnode's listing
		// order.
		for (int i = data.size() - 1; i >= 0; i--)
			x.mappings().add(data.get(i));
		DepotStoreStatic store = new DepotStoreStatic();
		store.add_depot("127.0.0.1", depotA.getPort(), "127.0.0.1", 0, new int[] { 0 });
		// Depot B's resource number comes from the caller; a number the depot does not have makes
		// it refuse the parity allocation.
		store.add_depot("127.0.0.1", depotB.getPort(), "127.0.0.1", 0, new int[] { bResource });
		// Equal only to itself, so a matching done.getId() proves that the finished entry belongs
		// to this encoding.
		FileID fid = new FileID() {
			public int compareTo(Object o) {
				return o == this ? 0 : 1;
			}
		};
		new ParityGenerator(x, 3600, 1, 2).startParityEncoding(fid, "127.0.0.1", lserver.getLocalPort(), store, "f");
		return fid;
	}

	/** The depots' reports go to the WeaverTaskManager as the lserver passes them on. */
	private List<ParityMapping> encode(int bResource, List<DataMapping> data, String... results) throws Exception {
		FileID fid = start(bResource, data);
		List<String> reported = new ArrayList<String>(), got = new ArrayList<String>();
		for (int i = 0; i < results.length; i++) {
			reported.add(report());
			// Everything up to the last READ is cut off, so only the trailing status fields are
			// compared. They are sorted because depots report in any order.
			got.add(reported.get(i).replaceAll(".*READ", ""));
		}
		Collections.sort(got);
		assertEquals(Arrays.asList(results), got);
		WeaverTaskManager tm = WeaverTaskManager.getInstance();
		// Every report but the last leaves the file unfinished, so updateStatusTable returns null.
		// The last one returns the FileParityInfo carrying the whole parity list.
		for (int i = 0; i < results.length - 1; i++)
			assertNull(tm.updateStatusTable(reported.get(i)));
		FileParityInfo done = tm.updateStatusTable(reported.get(results.length - 1));
		assertEquals(fid, done.getId());
		return done.getParity();
	}

	@Test
	public void depotsMakeParityAndReportIt() throws Exception {
		// parity j = data (j+1) mod 2, padded to the stripe's parity size, on data j's depot
		List<ParityMapping> parity = encode(0, Arrays.asList(slice(depotA, 0, "abcd", 4), slice(depotB, 4, "xyz", 4)), "|0|0", "|0|0");
		// The read capability's port shows which depot holds parity 0.
		assertEquals(depotA.getPort(), parity.get(0).getAllocation().getReadCapability().getPort());
		assertArrayEquals(new byte[] { 'x', 'y', 'z', 0 }, load(parity.get(0)));
		assertArrayEquals("abcd".getBytes(), load(parity.get(1)));
	}

	@Test
	public void anLserverThatCannotStoreTheParityRefusesTheLastReport() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		// The depots still report to this test's socket, and each result is sent on by hand to the
		// fixture lserver. That server accepts the first result and refuses the last one, which
		// completes a parity it cannot store.
		start(0, Arrays.asList(slice(depotA, 0, "abcd", 4), slice(depotB, 4, "xyz", 4)));
		Request req = new Request();
		req.setRequest("report parity creation");
		req.addAttribute("loginid", LserverFixture.ROOT);
		req.addAttribute("parity result", report());
		assertTrue(LStoreRequests.statusOK(f.api.send(req)));
		req.addAttribute("parity result", report());
		assertFalse(LStoreRequests.statusOK(f.api.send(req)));
	}

	@Test
	public void aFailedSliceLeavesItsParityWithoutAllocation() throws Exception {
		DataMapping d1 = slice(depotB, 4, "xyz", 4);
		// One DECR drops the read count that allocate set to 1 down to 0, which frees data 1. Its
		// depot then reports status 1 for it.
		conn.manage(d1.getAllocation().getManageCapability(), timer, IbpProtocol.ManageCommand.IBP_DECR,
				IbpProtocol.CapabilityTypes.IBP_READCAP, null);
		List<ParityMapping> parity = encode(0, Arrays.asList(slice(depotA, 0, "abcd", 4), d1), "|0|0", "|0|1");
		// Parity 0 is data 1's term, so it ends with no allocation but keeps its logical length of
		// 4.
		assertNull(parity.get(0).getAllocation());
		assertEquals(4L, parity.get(0).getMetadata("logical_length").getInteger().longValue());
		assertArrayEquals("abcd".getBytes(), load(parity.get(1)));
	}

	@Test
	public void aPartialStripeAndARefusedParityAllocationLeaveTheOtherSlicesTheirParity() throws Exception {
		// the last stripe holds data 2 alone: its parity has no term and stays zero
		List<ParityMapping> parity = encode(0, Arrays.asList(slice(depotA, 0, "abcd", 4), slice(depotB, 4, "xyz", 4),
				slice(depotA, 8, "pq", 2)), "|0|0", "|0|0", "|0|0");
		// Two zero bytes, because data 2's parity_slice_size is 2.
		assertArrayEquals(new byte[2], load(parity.get(2)));
		// depot B, listed with a resource it has not, refuses data 1's parity
		parity = encode(1, Arrays.asList(slice(depotA, 0, "abcd", 4), slice(depotB, 4, "xyz", 4)), "|0|0");
		// Only one report arrives, and the list holds just parity 0, "xyz" padded, which sits on
		// depot A.
		assertEquals(1, parity.size());
		assertArrayEquals(new byte[] { 'x', 'y', 'z', 0 }, load(parity.get(0)));
	}

	@Test
	public void anInterruptedTakerWaitsForAJob() throws Exception {
		final WeaverJobQueue queue = WeaverJobQueue.getInstance();
		final BlockingQueue<String> took = new LinkedBlockingQueue<String>();
		// a job it takes goes back to the queue for the WeaverTaskManager
		Thread taker = new Thread() {
			public void run() {
				// The interrupt lands right after start. If get returned null on interrupt, "null"
				// would reach took within 500 ms and fail the assertion; a taker that is still
				// waiting leaves took empty, which passes.
				WeaverJob job = queue.get();
				took.add(String.valueOf(job));
				if (job != null)
					queue.put(job);
			}
		};
		// A daemon thread, so a taker still blocked in get does not keep the JVM running after the
		// tests.
		taker.setDaemon(true);
		taker.start();
		taker.interrupt();
		assertFalse("null".equals(took.poll(500, TimeUnit.MILLISECONDS)));
	}

	/** Level 2 over 4 slices of 4 bytes: data 1 is rebuilt as parity 0 (data 1 ^ data 2) ^ data 2 from the file. */
	private boolean rebuild(byte[] parity0, SyncFile file) throws Exception {
		BasicExnode x = new BasicExnode();
		// Level 2 over 4 depots, with data slices at offsets 0, 4, 8 and 12. The data slices have
		// no allocations; only parity 0 is stored on a depot.
		x.metadata().add(new IntegerMetadata("fault_tolerance", 2));
		x.metadata().add(new IntegerMetadata("number_of_depots_used", 4));
		for (int i = 0; i < 4; i++) {
			DataMapping d = new DataMapping();
			d.add(new IntegerMetadata("exnode_offset", 4 * i));
			d.add(new IntegerMetadata("logical_length", 4));
			x.mappings().add(d);
		}
		SetOfCapabilities caps = conn.allocate(new Depot("127.0.0.1", depotA.getPort()), 0, 10, 4,
				new IbpAttributes(3600, IbpProtocol.Reliability.IBP_HARD, IbpProtocol.StorageTypes.IBP_BYTEARRAY));
		conn.store(caps.getWriteCapability(), timer, parity0, parity0.length);
		ParityMapping p = new ParityMapping();
		p.setAllocation(new Allocation(caps.getReadCapability(), caps.getWriteCapability(), caps.getManageCapability()));
		p.add(new IntegerMetadata("exnode_offset", 0));
		p.add(new IntegerMetadata("logical_length", 4));
		x.mappings().add(p);
		// Asks for the slice at offset 4, which is data 1.
		return new Rebuilder(file, x, null, null, null).recoverFile(Arrays.asList(4L));
	}

	@Test
	public void aSliceIsRebuiltOnlyFromTermsReadInFull() throws Exception {
		File f = File.createTempFile("rebuild", null);
		// Bytes 4 to 7, which hold data 1, are zeroed. Since p0 = "efgh" ^ "ijkl", XOR with data 2
		// "ijkl" from the file gives back "efgh".
		Files.write(f.toPath(), "abcd\0\0\0\0ijklmnop".getBytes());
		byte[] p0 = new byte[4];
		for (int i = 0; i < 4; i++)
			p0[i] = (byte) ("efgh".charAt(i) ^ "ijkl".charAt(i));
		// a parity slice that comes back short, or a data slice the file cannot give, rebuilds nothing
		assertFalse(rebuild(Arrays.copyOf(p0, 2), new PhysicalSyncFile(f.getPath(), "rw")));
		assertFalse(rebuild(p0, new PhysicalSyncFile(f.getPath(), "rw") {
			public int read(byte[] b, long pos) throws IOException {
				throw new IOException("unreadable");
			}
		}));
		// Both failed attempts leave the file as it was; a rebuild missing a term writes nothing.
		assertEquals("abcd\0\0\0\0ijklmnop", new String(Files.readAllBytes(f.toPath())));
		assertTrue(rebuild(p0, new PhysicalSyncFile(f.getPath(), "rw")));
		assertEquals("abcdefghijklmnop", new String(Files.readAllBytes(f.toPath())));
	}
}
