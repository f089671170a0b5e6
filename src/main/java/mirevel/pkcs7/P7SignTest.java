/*
 * A command-line tool that reads all of a file or of standard input, signs it with a keystore's
 * key through PKCS7Tool, and writes the signature string to a file or to standard output. The
 * keystore password is also passed as the private key password.
 */
package mirevel.pkcs7;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class P7SignTest {

	public static void main(String[] args) throws GeneralSecurityException, IOException {
		if ((args.length < 2) || (args.length > 4)) {
			System.out.println("Usage: \nP7SignTest keystorefile keystorepassword [inputfile [outputfile]]\n");
			System.exit(-1);
		}

		PKCS7Tool tool = PKCS7Tool.getSigner(args[0], args[1], args[1]);

		InputStream in = System.in;
		OutputStream out = System.out;
		try {
			// Data
			if (args.length > 2)
				in = new FileInputStream(args[2]);
			if (args.length > 3)
				out = new FileOutputStream(args[3]);
			byte[] data = readData(in);
			String signature = tool.sign(data);
			
			// 输出签名文件
			out.write(signature.getBytes());
		} finally {
			// Only streams opened from file arguments are closed, so standard input and output
			// stay open.
			if ((in != null) && (System.in != in))
			{
				in.close();
			}
			
			if ((out != null) && (System.out != out))
			{
				out.close();
			}
		}
	}

	private static byte[] readData(InputStream in) throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		// Keeps reading until read returns -1 at end of stream. For example, 600 bytes arrive as
		// chunks of 256, 256 and 88.
		for (int len; (len = in.read(buf)) > 0;) {
			bao.write(buf, 0, len);
		}

		return bao.toByteArray();
	}
}
