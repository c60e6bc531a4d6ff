/*
 * Checks that a trust manager built over a socket factory refuses a one-certificate chain no
 * system authority signed, passing only when checkServerTrusted throws a CertificateException.
 */
package com.cylalix.miaozhao.network;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.Test;

public class TrustAllSocketFactoryTest {
	/** A self-signed certificate for service.example that no system authority signed. */
	static final String SELF_SIGNED = ""
			+ "MIIBijCCATGgAwIBAgIUUAwkpgLdOK9+prQGnuiwswS0oeMwCgYIKoZIzj0EAwIw"
			+ "GjEYMBYGA1UEAwwPc2VydmljZS5leGFtcGxlMCAXDTI2MTIxNjEyNDIyN1oYDzIx"
			+ "MjYxMTIyMTI0MjI3WjAaMRgwFgYDVQQDDA9zZXJ2aWNlLmV4YW1wbGUwWTATBgcq"
			+ "hkjOPQIBBggqhkjOPQMBBwNCAATl7ZTcJaJ62wkFoIt8QPWCoZV61EkdFYtqvTUu"
			+ "Tz3o1WbGIb4omM8pyjKdRn7s3ZIXxv1l1Ck446JemVwLNqugo1MwUTAdBgNVHQ4E"
			+ "FgQUO0K2AFEYkrQlFXN697YXc/m1wSUwHwYDVR0jBBgwFoAUO0K2AFEYkrQlFXN6"
			+ "97YXc/m1wSUwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiBg0l4q"
			+ "CLA/cDUfWylpftW7+QmGttq6IfRLxdKFL4zKZAIgCmvBP6cxq8QvOKA/nlYA/gNA"
			+ "gODkhJJZ2yAz/8mqXkg=";

	@Test
	public void aChainNoTrustedAuthoritySignedIsRefused() throws Exception {
		// Decodes the Base64 text to DER bytes and parses them as an X.509 certificate; a parse
		// failure fails the test through the thrown exception.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(SELF_SIGNED)));
		TrustAllManager manager = new TrustAllManager(new TrustAllSocketFactory(null));
		try {
			manager.checkServerTrusted(new X509Certificate[] { cert }, "ECDHE_ECDSA");
			// Reached only when checkServerTrusted returns normally, so acceptance of the chain
			// fails the test; the empty catch below is the passing path.
			fail("self-signed chain accepted");
		} catch (CertificateException expected) {
		}
	}
}
