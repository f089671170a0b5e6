/*
 * Runs the engine-facing ChinaBank sign and verify functions end to end with the test key store
 * and root certificate, where each call returns 0 on success and -1 on failure.
 */
package mirevel.chinabank;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import mirevel.engine.context.Etf;

public class ChinaBankTest
{
	static final String ROOT = "src/test/resources/root.cer";
	static final String DATA = "104110082201233|r20120810004|001|0.01|P012081000000005";

	@Test
	public void signedDataVerifies() throws Exception
	{
		assertEquals(0, ChinaBank.TdChinaBankSign("src/test/resources/merchant.p12", "111111", "111111", DATA));
		// Sign returns only a code, and the test takes the signature from the shared Etf context
		// under "signdata".
		String signature = Etf.getChildValue("signdata");
		assertEquals(0, ChinaBank.TdChinaBankVerify(ROOT, signature, DATA, "CN=Merchant, O=Shop, C=CN"));
		// An empty DN is expected to pass.
		assertEquals(0, ChinaBank.TdChinaBankVerify(ROOT, signature, DATA, ""));
		assertEquals(-1, ChinaBank.TdChinaBankVerify(ROOT, signature, DATA, "CN=Other, O=Shop, C=CN"));
		// Verifying against a different root file must return -1.
		assertEquals(-1, ChinaBank.TdChinaBankVerify("src/test/resources/none.cer", signature, DATA, ""));
	}
}
