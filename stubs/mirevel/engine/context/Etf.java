// Stand-in for the transaction engine's context, which the engine that loads ChinaBank provides.
package mirevel.engine.context;

import java.util.HashMap;
import java.util.Map;

public class Etf
{
	private static final Map<String, String> values = new HashMap<>();

	public static void setChildValue(String name, String value)
	{
		values.put(name, value);
	}

	public static String getChildValue(String name)
	{
		return values.get(name);
	}
}
