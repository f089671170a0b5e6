/*
 * Exposes two static entry points, registered with @Named, that sign or verify a string with
 * PKCS7Tool and return 0 on success or -1 on failure. Signing loads a signer from a keystore file,
 * signs the data's bytes and stores the signature under "signdata" through Etf. Verifying loads a
 * verifier from a root certificate and checks a signature against the data's bytes. Both methods
 * encode data with the platform default charset, so they must run with matching charsets for the
 * bytes to agree.
 */
package mirevel.chinabank;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Named;

import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.pkcs7.PKCS7Tool;

public class ChinaBank {
	public static void main(String[] args) throws GeneralSecurityException, IOException {
		String data="104110082201233|r20120810004|001|0.01|P012081000000005";
		TdChinaBankSign("e:\\boc.pfx","111111","111111",data);
	}

	/**
	 * 加签
	 * @param keyStorePath 证书库文件路径
	 * @param keyStorePassword 证书库密码
	 * @param keyPassword 私钥密码
	 * @param data 待签名数据
	 * @return =0,签名成功,<0签名失败
	 * @throws IOException 
	 * @throws GeneralSecurityException 
	 */
	@Named("TdChinaBankSign")
	public static int TdChinaBankSign(@Named("keyStorePath") String keyStorePath, 
			@Named("keyStorePassword") String keyStorePassword, 
			@Named("keyPassword") String keyPassword, 
			@Named("data") String data) throws GeneralSecurityException, IOException
	{
		PKCS7Tool tool = PKCS7Tool.getSigner(keyStorePath, keyStorePassword, keyPassword);
		// String.getBytes() with no argument uses the platform default charset, just as
		// TdChinaBankVerify does.
		byte[] datas = data.getBytes();
		String signature = tool.sign(datas);
		System.out.println(signature);
		// An empty signature counts as a failure, so -1 is returned before anything is stored
		// under signdata.
		if (signature.length()<=0)
		{
			Log.error("商户加签失败!");
			return -1;
		}

		// The signature is set under signdata before the info log and the 0 return.
		Etf.setChildValue("signdata", signature);
		Log.info("商户加签数据:[%s]",signature);
		return 0;
	}
	
	/**
	 * 验签
	 * @param rootCertificatePath 根证书文件路径
	 * @param signature 签名数据
	 * @param data 原始数据
	 * @param dn 证书的DN, 为空时不校验DN
	 * @return =0,验签成功,<0验签失败
	 */
	@Named("TdChinaBankVerify")
	public static int TdChinaBankVerify(@Named("rootCertificatePath") String rootCertificatePath, 
			@Named("signature") String signature, 
			@Named("data") String data, 
			@Named("dn") String dn)
	{
		byte[] datas = data.getBytes();
		// Turns an empty dn into null, so the verifier gets null for both the empty and the
		// missing case.
		if (dn != null && dn.length() == 0)
			dn = null;
		// Success means only that neither checked exception was thrown. Each one is logged by its
		// message and mapped to -1, and unchecked exceptions still propagate.
		try {
			PKCS7Tool tool = PKCS7Tool.getVerifier(rootCertificatePath);
			tool.verify(signature, datas, dn);
		} catch (GeneralSecurityException e) {
			Log.error(e.getMessage());
			return -1;
		} catch (IOException e) {
			Log.error(e.getMessage());
			return -1;
		}	
		
		Log.info("商户验签成功:[%s]",signature);
		return 0;
	}

}
