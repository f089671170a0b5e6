// Stand-in for the transaction engine's log, which the engine that loads ChinaBank provides.
package mirevel.engine.context;

public class Log
{
	public static void info(String format, Object... args)
	{
		System.out.println(String.format(format, args));
	}

	public static void error(String format, Object... args)
	{
		System.err.println(String.format(format, args));
	}
}
