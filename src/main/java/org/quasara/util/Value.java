/*
 * Wraps one Serializable value so it can be turned into bytes with Java object serialization and
 * rebuilt from them. Equality and hashing follow the wrapped value, not the wrapper's identity.
 * toBytes and fromBytes are the two halves of a round trip; both print the stack trace and return
 * null when serialization fails.
 */
package org.quasara.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Value implements Serializable
{
    private static final long serialVersionUID = 2393563216833093944L;
    
    private final Object val;
    
    /**
     * Shared instance wrapping null; it equals any other Value whose wrapped value is null,
     * including one made by the no-argument constructor.
     */
    public static final Value Null = new Value( null );
    
    public Value(){this.val = null;}
    public Value( Serializable val )
    {
        this.val = val;
    }
    
    public Object getValue()
    {
        return this.val;
    }
    
    /**
     * Parse a byte array and return the Value contained therein.
     * @param bytes The byte array to parse.
     * @return A Value object parsed and reconstructed from the bytes given.
     */
    public static Value fromBytes( byte[] bytes )
    {
        try
        {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // The cast throws ClassCastException if the bytes hold some other serialized class;
            // only IOException and ClassNotFoundException are caught below.
            Value res = (Value)ois.readObject();
            
            return res;
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Convert this value into a byte array.
     * @return The byte array corresponding to the receiver.
     */
    public byte[] toBytes(  )
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream(  );
        
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(os);
            // Writes the whole wrapper, so fromBytes reads back a Value rather than the bare
            // wrapped object.
            oos.writeObject( this );
        }
        catch( IOException e )
        {
            e.printStackTrace();
            return null;
        }
        
        return os.toByteArray();
    }
    
    public String toString()
    {
        return super.toString() + " " + String.valueOf( this.val );
    }
    
    public int hashCode()
    {
        // A null wrapped value hashes to the fixed 123, keeping hashCode consistent with equals,
        // which treats two null-wrapping Values as equal.
        if( this.val == null )
            return 123;
        else
            return this.val.hashCode();
    }
    
    public boolean equals( Object o )
    {
        if( o instanceof Value == false )
            return false;
        
        Value rhs = (Value)o;
        
        if( this.val == null )
        {
            if( rhs.getValue() == null )
                return true;
            else
                return false;
        }
        
        return this.val.equals( rhs.getValue() );
    }
}
