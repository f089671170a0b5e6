/*
 * Checks the command-line sign and verify programs on pom.xml, then checks that PKCS7Tool.verify
 * rejects changed data, a wrong DN and a different root.
 */
package mirevel.pkcs7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.GeneralSecurityException;

import org.junit.Test;

public class PKCS7ToolTest
{
	@Test
	public void signedFileVerifies() throws Exception
	{
		File signature = File.createTempFile("data", ".p7");
		// Temp file removed when the JVM exits.
		signature.deleteOnExit();
		P7SignTest.main(new String[] { "src/test/resources/merchant.p12", "111111", "pom.xml", signature.getPath() });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Captures standard output to compare the verify program's printed result.
		System.setOut(new PrintStream(out));
		try {
			P7VerifyTest.main(new String[] { "src/test/resources/root.cer", signature.getPath(), "pom.xml", "CN=Merchant,O=Shop,C=CN" });
		} finally {
			// Restored in finally so a failure does not leave later tests writing into the buffer.
			System.setOut(stdout);
		}
		assertEquals("[VERIFY OK]", out.toString().trim());
	}

	@Test
	public void verifyRejects() throws Exception
	{
		byte[] data = "order 1|0.01".getBytes();
		String signature = PKCS7Tool.getSigner("src/test/resources/merchant.p12", "111111", "111111").sign(data);
		PKCS7Tool root = PKCS7Tool.getVerifier("src/test/resources/root.cer");
		// Same signature, amount changed from 0.01 to 0.02: the data check must throw.
		assertThrows(GeneralSecurityException.class, () -> root.verify(signature, "order 1|0.02".getBytes(), null));
		// Valid signature, but the subject does not match the requested DN.
		assertThrows(GeneralSecurityException.class, () -> root.verify(signature, data, "CN=Other,O=Shop,C=CN"));
		PKCS7Tool other = PKCS7Tool.getVerifier("src/test/resources/other.cer");
		// A verifier built from other.cer must also reject.
		assertThrows(GeneralSecurityException.class, () -> other.verify(signature, data, null));
	}
}
