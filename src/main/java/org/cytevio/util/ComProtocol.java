package org.cytevio.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.cytevio.core.NzConstants;

public class ComProtocol
{
	public static final ComProtocol INSTANCE = new ComProtocol();
	
	private ComProtocol()
	{
		
	}
	
	/**
	 * Main public access method
	 * Will resolve abstract/depedencies of opcodes and return a list of the concrete implementations
	 * @param version the protocol version
	 * @return the resolved opcodes
	 */
	public List<Integer> getOpcodes(int version) throws SQLException
	{
		List<Integer> opcodes = new ArrayList<Integer>();
		String state = getOpcodeString(version);
		StringTokenizer st = new StringTokenizer(state, ",");
		while (st.hasMoreTokens()) 
		{
			String next = st.nextToken().trim();
			if (next.startsWith("@"))
			{
				String depend = next.substring(1);
				// An "@N" token is replaced in place by the opcodes of version N, so order is kept
				// and duplicates are not removed.
				opcodes.addAll(getDependancyOpcodes(Integer.parseInt(depend)));
			}
			else
			{
				// A token that is not an integer throws NumberFormatException, not SQLException.
				opcodes.add(Integer.valueOf(next));
			}
		}
		return opcodes;
	}
	
	/**
	 * Will resolve the dependencies of other opcodes
	 * @param dependancy - the dependency version
	 * @return the opcodes of the dependency version
	 */
	private List<Integer> getDependancyOpcodes(int dependancy) throws SQLException
	{
		List<Integer> list = new ArrayList<Integer>();
		String state = getOpcodeString(dependancy);
		StringTokenizer st = new StringTokenizer(state, ",");
		while (st.hasMoreTokens()) 
		{
			String next = st.nextToken().trim();
			// Only one level is resolved: a nested reference stops the scan, dropping it and every
			// later token.
			if (next.startsWith("@"))
			{
				//illegal character. the dependancies should be limited to 1 level
				break;
			}
			else
			{
				list.add(Integer.valueOf(next));
			}
		}
		return list;
	}
	
	/**
	 * Returns the comma separated list of valid opcodes for a protocol version.
	 * @param version the protocol version
	 * @return the opcode list
	 */
	private String getOpcodeString(int version) throws SQLException
	{
		String opcodes = null;
		
		//get the valid opcodes for the protocol Version
        switch (version)
        {
	    	case 2 : opcodes = NzConstants.V2; break;
	    	case 3 : opcodes = NzConstants.V3; break;
			// Any other version fails here, including one named by an "@" reference.
			default : throw new SQLException("Unsupported Protocol '" + version + "'");
        }
        
    
        return opcodes;
	}

}
