/*
 * Builds a card-verifiable certificate body from six elements fixed at construction and signs it
 * with a Signer. sign encodes the body as DER and writes it into the signer's output stream. It
 * then takes the signature and wraps body and signature as a CVCertificate inside a
 * CertificateHolder.
 */
package app.eac;

import app.signer.Signer;

import java.io.OutputStream;

import org.bouncycastle.asn1.DERApplicationSpecific;
import org.bouncycastle.asn1.eac.CVCertificate;
import org.bouncycastle.asn1.eac.CertificateBody;
import org.bouncycastle.asn1.eac.CertificateHolderAuthorization;
import org.bouncycastle.asn1.eac.CertificateHolderReference;
import org.bouncycastle.asn1.eac.CertificationAuthorityReference;
import org.bouncycastle.asn1.eac.PackedDate;
import org.bouncycastle.asn1.eac.PublicKeyDataObject;
import org.bouncycastle.eac.EACException;

public class CvcRequestSigner {

    private CertificationAuthorityReference domainParameters;
    private PublicKeyDataObject publicKey;
    private CertificateHolderReference authority;
    private CertificateHolderAuthorization role;
    private PackedDate certificateHolder;
    private PackedDate referenceCertificate;

    /**
     * Shared one-byte array used as the profile identifier contents of every body built here, so
     * changing its content would change all later bodies.
     */
    private static final byte[] zeroByte = new byte[]{0};

    public CvcRequestSigner(CertificationAuthorityReference domainParameters,
                            PublicKeyDataObject publicKey, CertificateHolderReference authority,
                            CertificateHolderAuthorization role, PackedDate certificateHolder,
                            PackedDate referenceCertificate) {
        this.domainParameters = domainParameters;
        this.publicKey = publicKey;
        this.authority = authority;
        this.role = role;
        this.certificateHolder = certificateHolder;
        this.referenceCertificate = referenceCertificate;
    }

    private CertificateBody buildCertificate() {
        // application tag 41 carrying a single zero byte as profile identifier
        DERApplicationSpecific ccd = new DERApplicationSpecific(41, zeroByte);
        // The fields go to CertificateBody in constructor order, so certificateHolder and
        // referenceCertificate fill the effective-date and expiration-date slots in the order they
        // were given.
        return new CertificateBody(ccd, domainParameters, publicKey, authority, role,
                certificateHolder, referenceCertificate);
    }

    public CertificateHolder sign(
            Signer sigGen)
            throws EACException {
        try {
            CertificateBody cvCertificate = buildCertificate();
            // The encoded body is written and the stream closed before getSignature is called, so
            // the signature is taken over exactly the DER bytes of the body.
            OutputStream sOut = sigGen.getOutputStream();
            sOut.write(cvCertificate.getEncoded("DER"));
            sOut.close();
            return new CertificateHolder(new CVCertificate(cvCertificate, sigGen.getSignature()));
        } catch (Exception e) {
            // Any failure in encoding, writing or signing is rethrown as EACException, with the
            // original exception as cause.
            throw new EACException("unable to process signature: " + e.getMessage(), e);
        }
    }
}
