/*
 * Defines the NFU parameter IO kinds twice: as int constants and as the IOType enum, whose
 * getValue returns the same numbers 0 to 5. Also declares one operation that runs an NFU call on a
 * depot with an opcode, a parameter count, the parameters and a timer, and returns an int.
 */
package org.quasara.ibp.nfu;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Depot;

import org.quasara.ibp.IbpProtocol;

public interface IbpNfu {
    public final static int IBP_REF_RD   = 0;
    public final static int IBP_REF_WR   = 1;
    public final static int IBP_REF_RDWR = 2;
    public final static int IBP_VAL_IN   = 3;
    public final static int IBP_VAL_OUT  = 4;
    public final static int IBP_VAL_INOUT= 5;	
    
    
    public static enum IOType{
        IBP_REF_RD(0),IBP_REF_WR(1),IBP_REF_RDWR(2),IBP_VAL_IN(3),IBP_VAL_OUT(4),IBP_VAL_INOUT(5);
        private final int value;
        IOType(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    }

    public abstract int nfuOperation(Depot depot,int opcode,int nPara, 
               IbpNfuParameter[] pArray,IbpProtocol.IbpTimer timer) throws IBPException;
}
