/*
 * A command-line tool that checks a signature file against data from a file or from standard
 * input, using a root certificate and an optional DN through PKCS7Tool. It prints [VERIFY OK] only
 * when verify returns without throwing, because any exception leaves main before that line.
 */
package mirevel.pkcs7;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public class P7VerifyTest {

	public static void main(String[] args) throws GeneralSecurityException, IOException {
		if ((args.length < 2) || (args.length > 4)) {
			System.out.println("Usage: \nP7VerifyTest rootcertfile signaturefile [inputfile] [dn]\n");
			System.exit(-1);
		}

		PKCS7Tool tool = PKCS7Tool.getVerifier(args[0]);

		InputStream in = System.in;
		FileInputStream signin = null;
		try {
			// Data
			signin = new FileInputStream(args[1]);

			byte[] signBytes = readData(signin);
			// Takes the whole signature file as text in the platform default charset, including
			// any trailing newline.
			String signature = new String(signBytes);
			
			if (args.length > 2)
				in = new FileInputStream(args[2]);

			byte[] data = readData(in);

			// Without a fourth argument, dn stays null and is passed to verify that way.
			String dn = null;
			if (args.length > 3)
				dn = args[3];

			tool.verify(signature, data, dn);
		} finally {
			// Standard input is left open, and only the data and signature files are closed.
			if ((in != null) && (System.in != in))
				in.close();
			if (signin!=null)
				signin.close();
		}

		System.out.println("[VERIFY OK]");
	}

	private static byte[] readData(InputStream in) throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		for (int len; (len = in.read(buf)) > 0;) {
			bao.write(buf, 0, len);
		}

		return bao.toByteArray();
	}
}
