// Stand-in for the phone runtime's javax.security.cert.X509Certificate implementation, which the host
// JDK no longer has: javax.security.cert.X509Certificate.getInstance loads this class by this name
// from the boot class path (the build compiles it into target/boot, which surefire appends there).
// It parses the certificate; only getEncoded, the member the project calls, is implemented.
package com.sun.security.cert.internal.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public class X509V1CertImpl extends X509Certificate {

    private final java.security.cert.X509Certificate cert;

    public X509V1CertImpl(byte[] encoded) throws CertificateException {
        try {
            cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (java.security.cert.CertificateException e) {
            throw new CertificateException(e.getMessage());
        }
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            return cert.getEncoded();
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    private static UnsupportedOperationException notCalled() {
        return new UnsupportedOperationException("not used by the project");
    }

    /**
     * verify, the validity checks and the field getters throw UnsupportedOperationException in
     * this stub, unlike the JDK's X509V1CertImpl, which answers them from the parsed certificate.
     */
    @Override public void verify(PublicKey key) { throw notCalled(); }
    @Override public void verify(PublicKey key, String sigProvider) { throw notCalled(); }
    @Override public String toString() { return cert.toString(); }
    @Override public PublicKey getPublicKey() { throw notCalled(); }
    @Override public void checkValidity() { throw notCalled(); }
    @Override public void checkValidity(Date date) { throw notCalled(); }
    @Override public int getVersion() { throw notCalled(); }
    @Override public BigInteger getSerialNumber() { throw notCalled(); }
    @Override public Principal getIssuerDN() { throw notCalled(); }
    @Override public Principal getSubjectDN() { throw notCalled(); }
    @Override public Date getNotBefore() { throw notCalled(); }
    @Override public Date getNotAfter() { throw notCalled(); }
    @Override public String getSigAlgName() { throw notCalled(); }
    @Override public String getSigAlgOID() { throw notCalled(); }
    @Override public byte[] getSigAlgParams() { throw notCalled(); }
}
