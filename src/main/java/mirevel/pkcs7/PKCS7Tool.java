/*
 * Produces and checks detached CMS (PKCS#7) SignedData signatures in Base64, using Bouncy Castle
 * over JCA keys and certificates. Instances come only from two factories. getSigner reads a
 * private key and its certificate from a key store file. getVerifier reads a root certificate and
 * holds no key. sign uses both fields, while verify uses only the certificate, as the trusted
 * issuer. The signed bytes are never embedded in the signature, so verify must be given the same
 * bytes that were signed.
 */
package mirevel.pkcs7;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.NoSuchElementException;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

public class PKCS7Tool {
	/**
	 * Null in instances built by getVerifier.
	 */
	private final PrivateKey privateKey;
	// The signer's own certificate, or the verifier's root certificate.
	private final X509Certificate certificate;

	private PKCS7Tool(PrivateKey privateKey, X509Certificate certificate)
	{
		this.privateKey = privateKey;
		this.certificate = certificate;
	}

	public static PKCS7Tool getSigner(String keyStorePath, String keyStorePassword, String keyPassword)
			throws GeneralSecurityException, IOException
	{
		// Loads PKCS#12 and JKS files alike.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// Try-with-resources closes the file even when load throws, for example IOException on a
		// wrong store password.
		try (InputStream in = new FileInputStream(keyStorePath))
		{
			keyStore.load(in, keyStorePassword.toCharArray());
		}
		// Trusted-certificate entries are passed over: the first private-key entry signs.
		for (String alias : Collections.list(keyStore.aliases()))
		{
			if (keyStore.isKeyEntry(alias))
				return new PKCS7Tool((PrivateKey) keyStore.getKey(alias, keyPassword.toCharArray()),
						(X509Certificate) keyStore.getCertificate(alias));
		}
		throw new GeneralSecurityException("no private key in " + keyStorePath);
	}

	public static PKCS7Tool getVerifier(String rootCertificatePath) throws GeneralSecurityException, IOException
	{
		// DER or PEM.
		try (InputStream in = new FileInputStream(rootCertificatePath))
		{
			// Reads one certificate from the stream.
			return new PKCS7Tool(null, (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
	}

	// Detached SignedData over data, with the signer's certificate, in Base64.
	public String sign(byte[] data) throws GeneralSecurityException, IOException
	{
		try {
			// generate(..., false) below leaves the content out, making the signature detached,
			// and the result is DER-encoded before Base64.
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", privateKey, certificate));
			// Embedding the signer's certificate lets verify find it by signer identifier without
			// any other input.
			generator.addCertificate(new JcaX509CertificateHolder(certificate));
			return Base64.getEncoder().encodeToString(generator.generate(new CMSProcessableByteArray(data), false).getEncoded("DER"));
		} catch (OperatorCreationException | CMSException e) {
			throw new GeneralSecurityException("signing failed: " + e.getMessage(), e);
		}
	}

	// The certificate that the signature carries must be issued by the root and valid today.
	public void verify(String signature, byte[] data, String dn) throws GeneralSecurityException, IOException
	{
		try {
			// The MIME decoder accepts line-wrapped Base64, and bad characters raise
			// IllegalArgumentException, caught below. The detached content is supplied from data.
			CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), Base64.getMimeDecoder().decode(signature));
			// Only the first signer is checked, and a signature with no signers throws
			// NoSuchElementException.
			SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
			X509Certificate signerCertificate = new JcaX509CertificateConverter()
					.getCertificate((X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next());
			// Checks the signature over data with the embedded certificate's key, so changing one
			// byte of data, such as 0.01 to 0.02, fails here.
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCertificate)))
				throw new GeneralSecurityException("signature does not match the data");
			// Accepts only a certificate signed directly by the root's key; no intermediate
			// certificates are considered.
			signerCertificate.verify(certificate.getPublicKey());
			// Checked against the current clock, so an expired certificate throws.
			signerCertificate.checkValidity();
			// X500Principal compares canonical forms, so "CN=Merchant, O=Shop, C=CN" matches
			// "CN=Merchant,O=Shop,C=CN". A null dn skips the check.
			if ((dn != null) && !new X500Principal(dn).equals(signerCertificate.getSubjectX500Principal()))
				throw new GeneralSecurityException("certificate DN " + signerCertificate.getSubjectX500Principal() + " is not " + dn);
		} catch (OperatorCreationException | CMSException | IllegalArgumentException | NoSuchElementException e) {
			// Parse and lookup failures are rethrown as GeneralSecurityException, so callers catch
			// a single type.
			throw new GeneralSecurityException("signature check failed: " + e.getMessage(), e);
		}
	}
}
