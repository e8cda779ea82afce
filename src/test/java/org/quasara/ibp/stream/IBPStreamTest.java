package org.quasara.ibp.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.utk.cs.loci.ibp.Depot;

import java.util.Random;

import org.junit.Test;
import org.quasara.loci.XmlToExnode;

import standin.IbpDepot;

public class IBPStreamTest {
	@Test
	public void whatTheOutputStreamWritesTheInputStreamReadsBack() throws Exception {
		IbpDepot a = new IbpDepot(0), b = new IbpDepot(0);
		a.start();
		b.start();
		byte[] data = new byte[10000];
		new Random(2).nextBytes(data);

		IBPOutputStream out = new IBPOutputStream(new Depot[] { new Depot("127.0.0.1", a.getPort()), new Depot("127.0.0.1", b.getPort()) });
		out.setBlockSize(4096);
		out.write(data, 0, 6000);
		out.write(data, 6000, 4000);
		out.close();
		String xml = out.getExNodeData();

		IBPInputStream in = new IBPInputStream(XmlToExnode.toExnode(xml), 2);
		assertEquals(10000, in.getLength());
		byte[] back = new byte[10000];
		for (int got = 0; got < back.length;)
			got += in.read(back, got, back.length - got);
		assertArrayEquals(data, back);
		assertEquals(-1, in.read(back));
		a.stop();
		b.stop();
	}
}
