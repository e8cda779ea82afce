/*
 * Starts a JacORB ORB at construction, activates its root POA and looks up the naming service. It
 * then publishes servants either by writing their stringified reference to a file or by binding
 * them in the naming service. serve builds the LStoreApiImpl servant from the address, depot store
 * and API factory given to the constructor, binds it by name and blocks in the ORB loop.
 * Registered servants are also kept in a map keyed by name.
 */
package org.quasara.corba;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.quasara.core.ApiFactory;
import org.quasara.lserver.DepotStore;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * ORB CORBA server
 * 
 */
public class CorbaServer {

	private Map<String, Servant> servants = new Hashtable<String, Servant>();
	private ORB orb;
	private POA poa;
	protected String[] orbArgs;
	private NamingContextExt naming_context;

	private InetSocketAddress myaddr;
	private DepotStore depotStore;
	private ApiFactory apiFactory;


	public CorbaServer(InetSocketAddress myaddress, DepotStore depotstore, ApiFactory apifactory) throws UserException,
			Exception {
		// Takes the ORB arguments from RuntimeOptions; the delegated constructor requires exactly
		// one of them.
		this(RuntimeOptions.getArgs(), myaddress,depotstore, apifactory);
	}

	public CorbaServer(String[] orbArgs, InetSocketAddress myaddress, DepotStore depotstore, ApiFactory apifactory)
			throws UserException, Exception {
		myaddr = myaddress;
		depotStore=depotstore;
		apiFactory = apifactory;
		// Any argument count other than one fails here, before the ORB is created.
		if (orbArgs.length != 1)
			throw new Exception("Usage: jaco demo.hello.Server <ior_file>");

		this.orbArgs = orbArgs;
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		orb = ORB.init(this.orbArgs, props);

		// The POA manager must be activated, or requests to servants on this POA are held instead
		// of dispatched.
		poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		org.omg.CORBA.Object nsObject = orb.resolve_initial_references("NameService");
		naming_context = NamingContextExtHelper.narrow(nsObject);
	}

	public void registerServants(Map<String, Servant> htIORImpl) throws IOException, UserException {
		// Entries are stored under the caller's keys, then registerServant stores each again under
		// its class's simple name.
		servants.putAll(htIORImpl);
		for (String typename : htIORImpl.keySet()) {
			registerServant(htIORImpl.get(typename), "USE_IOR");
		}
	}

	public org.omg.CORBA.Object registerServant(Servant impl, String addressingScheme) throws IOException,
			UserException {

		String servantType = impl.getClass().getSimpleName();

		servants.put(servantType, impl);
		// Servant is activated implicitly when converted to a reference.
		org.omg.CORBA.Object obj = poa.servant_to_reference(impl);

		if (addressingScheme.equalsIgnoreCase("USE_IOR")) {
			// Write the IOR to "<type without Impl>.ior"
			String iorfilename = servantType.substring(0, servantType.indexOf("Impl"));
			String iorfile = iorfilename + ".ior";
			PrintWriter pw = new PrintWriter(new FileWriter(iorfile));
			pw.println(orb.object_to_string(obj));
			pw.flush();
			pw.close();
		} else if (addressingScheme.equalsIgnoreCase("USE_NAMING_SERVICE")) {
			// The binding name is the servant's simple class name; bind throws a UserException if
			// that name is already bound.
			naming_context.bind(naming_context.to_name(servantType), obj);
		}
		// Any other scheme only activates the servant and returns its reference.
		return obj;
	}

	public void serve() throws IOException, UserException{		
		LStoreApiImpl lstoreServant = new LStoreApiImpl(apiFactory, myaddr, depotStore  );
		registerServant(lstoreServant,"USE_NAMING_SERVICE");
		// orb.run blocks the calling thread until the ORB shuts down.
		orb.run();
	}



	
}
