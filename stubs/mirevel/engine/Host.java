// Stand-in for the transaction engine: calls ChinaBank's functions as the engine does and prints their return codes.
package mirevel.engine;

import java.io.IOException;
import java.security.GeneralSecurityException;

import mirevel.chinabank.ChinaBank;
import mirevel.engine.context.Etf;

public class Host
{
	public static void main(String[] args) throws GeneralSecurityException, IOException
	{
		System.out.println(ChinaBank.TdChinaBankSign(args[0], args[1], args[2], args[4]));
		System.out.println(ChinaBank.TdChinaBankVerify(args[3], Etf.getChildValue("signdata"), args[4], args.length > 5 ? args[5] : ""));
	}
}
