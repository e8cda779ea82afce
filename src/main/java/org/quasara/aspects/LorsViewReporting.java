/*
 * Names two pointcuts: execution of the Lstcp client's main method and calls to
 * TransportAgent.uploadFile. No advice in this aspect uses them.
 */
package org.quasara.aspects;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class LorsViewReporting
	{
		@Pointcut ( value = "execution(public static void org.quasara.client.Lstcp.main(java.lang.String[]))"
		)
		void maincall () { }

		@Pointcut ( value = "call(public org.quasara.transport.CompletedSliceList org.quasara.transport.TransportAgent.uploadFile(org.quasara.transport.UploadFileInfo, java.lang.String))"
		)
		void loadstart () { }
	}
