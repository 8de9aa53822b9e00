// Stand-in for the app's server (see StandInServer): one call frame of the link between the
// MsgProxy stand-in library (stubs/native/MsgProxy) and the server. A frame names a native (client
// to server) or a JNIMsgProxy callback (server to client), its JNI signature and its arguments.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Frame {
    final int seq;
    final String name;
    final String sig;
    final List<Object> args;

    Frame(int seq, String name, String sig, List<Object> args) {
        this.seq = seq;
        this.name = name;
        this.sig = sig;
        this.args = args;
    }

    int i(int k) { return ((Number) args.get(k)).intValue(); }

    long l(int k) { return ((Number) args.get(k)).longValue(); }

    byte[] b(int k) { return (byte[]) args.get(k); }

    /** Reads one frame; null at the end of the stream. */
    static Frame read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        int len;
        try {
            len = d.readInt();
        } catch (java.io.EOFException e) {
            return null;
        }
        byte[] body = new byte[len];
        d.readFully(body);
        DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(body));
        int seq = r.readInt();
        String name = text(r, r.readUnsignedShort());
        String sig = text(r, r.readUnsignedShort());
        List<Object> args = new ArrayList<>();
        for (int k = 1; k < sig.length() && sig.charAt(k) != ')'; k++) {
            char c = sig.charAt(k);
            switch (c) {
                case 'I': args.add(r.readInt()); break;
                case 'J': args.add(r.readLong()); break;
                case 'B': args.add(r.readByte()); break;
                case 'Z': args.add(r.readByte() != 0); break;
                case 'S': args.add(r.readShort()); break;
                case '[': {
                    k++;
                    int n = r.readInt();
                    byte[] a = null;
                    if (n >= 0) {
                        a = new byte[n];
                        r.readFully(a);
                    }
                    args.add(a);
                    break;
                }
                case 'L': {
                    int n = r.readInt();
                    args.add(n < 0 ? null : text(r, n));
                    k = sig.indexOf(';', k);
                    break;
                }
                default:
                    throw new IOException("signature " + sig);
            }
        }
        return new Frame(seq, name, sig, args);
    }

    private static String text(DataInputStream r, int n) throws IOException {
        byte[] a = new byte[n];
        r.readFully(a);
        return new String(a, StandardCharsets.UTF_8);
    }

    /** Writes a call of name with signature sig; the arguments follow the signature's types. */
    static void write(OutputStream out, int seq, String name, String sig, Object... args) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(bytes);
        w.writeInt(seq);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        w.writeShort(n.length);
        w.write(n);
        byte[] s = sig.getBytes(StandardCharsets.UTF_8);
        w.writeShort(s.length);
        w.write(s);
        int a = 0;
        for (int k = 1; k < sig.length() && sig.charAt(k) != ')'; k++) {
            Object v = args[a++];
            switch (sig.charAt(k)) {
                case 'I': w.writeInt(((Number) v).intValue()); break;
                case 'J': w.writeLong(((Number) v).longValue()); break;
                case 'B': w.writeByte(((Number) v).intValue()); break;
                case 'Z': w.writeByte(Boolean.TRUE.equals(v) ? 1 : 0); break;
                case 'S': w.writeShort(((Number) v).intValue()); break;
                case '[':
                    k++;
                    writeBytes(w, (byte[]) v);
                    break;
                case 'L':
                    writeBytes(w, v == null ? null : v.toString().getBytes(StandardCharsets.UTF_8));
                    k = sig.indexOf(';', k);
                    break;
                default:
                    throw new IOException("signature " + sig);
            }
        }
        w.flush();
        synchronized (out) {
            DataOutputStream o = new DataOutputStream(out);
            o.writeInt(bytes.size());
            bytes.writeTo(o);
            o.flush();
        }
    }

    private static void writeBytes(DataOutputStream w, byte[] v) throws IOException {
        if (v == null) {
            w.writeInt(-1);
        } else {
            w.writeInt(v.length);
            w.write(v);
        }
    }
}
