/*
 * Three object identifiers: a fixed base and two built by appending arcs, giving base.1.5 and
 * base.1.5.1.
 */
package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class OidConstants {
    public static final ASN1ObjectIdentifier vendorOid = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029");
    public static final ASN1ObjectIdentifier vendorSubOid = vendorOid.branch("1").branch("5");
    public static final ASN1ObjectIdentifier vendorLeafOid = vendorSubOid.branch("1");
}
