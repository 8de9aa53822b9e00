/*
 * Encrypts and decrypts files, strings and byte arrays in two schemes. File methods use AndroidX
 * EncryptedFile with one shared keystore master key alias and stream data in 10480-byte chunks.
 * isEncryptedFile probes a file by decrypting its start and caches the answer per absolute path,
 * and getDecryptedInputStream uses that answer to pick decrypted or plain reading. String and byte
 * methods pad or cut a text key to 16 characters, run AES/GCM and pass ciphertext as uppercase
 * hex, falling back on decryption to plain AES with a 32-character key.
 */
package app.file;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import com.jalsatec.BaseApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for encrypting and decrypting files, strings and byte arrays.
 */
public class FileCrypto {

    /**
     * Algorithm name for the inline 16-character keys, and the Cipher name in decryptAesRaw and
     * decryptFileWithKey, where no mode is named, so the provider's AES defaults apply.
     */
    private static final String keyAlgorithm = "AES";
    private static final String secretKeyAlgorithm = "AES";
    /**
     * Marker that hasEncryptedHeader compares with a file's first bytes and decryptFileWithKey
     * skips; its default-charset byte length sets how many bytes are read.
     */
    public static String encryptedHeader = "#encrypty#";

    private static final String keySpecAlgorithm = "AES";
    private static final String gcmTransformation = "AES/GCM/NoPadding";

    /**
     * Renders each byte as two uppercase hex digits, so the output is twice the input length; e.g.
     * {10, -1} gives "0AFF", and an empty array gives "". hexToBytes reverses it.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer data = new StringBuffer(bytes.length * 2);
        for (int n = 0; n < bytes.length; n++) {
            String stmp = Integer.toHexString(bytes[n] & 0xFF);

            int fillzero = stmp.length();
            // Values below 16 yield one digit, so a leading zero keeps every byte at two
            // characters, which hexToBytes relies on when splitting pairs.
            if (fillzero == 1) {
                data.append("0");
            }
            data.append(stmp);
        }
        return data.toString().toUpperCase();
    }

    /**
     * Writes inFile's content into outFile as an EncryptedFile under the shared master key and
     * returns outFile, or null on a keystore or I/O error; inFile is kept.
     */
    public static File encryptFile(File inFile, File outFile) {
        Logger.log("cg", "encryptFile");
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            // The EncryptedFile output stream refuses a file that already exists, so an earlier
            // outFile is removed first.
            if (outFile.exists()) {
                outFile.delete();
            }
            // Gets the alias of the AES-256-GCM keystore master key, creating it on first use;
            // every EncryptedFile method here uses this alias and scheme, so each can read what
            // the others write.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            EncryptedFile encryptedFile = new EncryptedFile.Builder(
                    outFile,
                    BaseApplication.getAppContext(),
                    masterKeyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build();
            fos = encryptedFile.openFileOutput();
            fis = new FileInputStream(inFile);
            int ln;

            byte[] data = new byte[10480];
            while ((ln = fis.read(data)) != -1) {
                fos.write(data, 0, ln);
            }

            // Closing the encrypted stream completes the file; the finally block closes both
            // streams again quietly, covering the error paths that skip these lines.
            fos.flush();
            fos.close();
            fis.close();
            return outFile;
        } catch (GeneralSecurityException e) {
            Logger.log("cg", "encryptFile error=" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.log("cg", "encryptFile error=" + e.toString());
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fis);
            FileUtils.closeQuietly(fos);
        }
        return null;
    }

    /**
     * Builds an AES key from text: null becomes empty, then the text is padded with '0' or cut to
     * 32 characters and UTF-8 encoded; e.g. "abc" becomes "abc" plus 29 zeros. Only ASCII text
     * yields exactly 32 bytes, since lengths count characters.
     */
    public static SecretKeySpec createKeySpec(String keySpec) {
        if (keySpec == null) {
            keySpec = "";
        }

        StringBuffer sbKeySpec = new StringBuffer(32);
        sbKeySpec.append(keySpec);
        while (sbKeySpec.length() < 32) {
            sbKeySpec.append("0");
        }

        if (sbKeySpec.length() > 32) {
            sbKeySpec.setLength(32);
        }
        byte[] keySpecBytes = null;
        try {
            keySpecBytes = sbKeySpec.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(keySpecBytes, secretKeyAlgorithm);
    }

    /**
     * Reverses encryptString: hex-decodes, decrypts with AES/GCM under the 16-character key and
     * trims the UTF-8 text. Null or empty input is returned unchanged; if any step throws,
     * decryptSafely's result is returned, which is "" when that also fails.
     */
    public static String decryptString(String lstrValue, String keySpec) {
        String strDecrypty = lstrValue;
        if (lstrValue != null && lstrValue.length() != 0) {
            try {
                StringBuffer sbKeySpec = new StringBuffer(32);
                sbKeySpec.append(keySpec);
                // Pads with '0' or cuts to 16 characters; e.g. "secret" becomes
                // "secret0000000000", 16 bytes for ASCII, so AES-128 is used.
                while (sbKeySpec.length() < 16) {
                    sbKeySpec.append("0");
                }
                if (sbKeySpec.length() > 16) {
                    sbKeySpec.setLength(16);
                }
                byte[] keySpecBytes = null;
                try {
                    keySpecBytes = sbKeySpec.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SecretKeySpec secretKeySpec = new SecretKeySpec(keySpecBytes, keyAlgorithm);
                Cipher cipher = Cipher.getInstance(gcmTransformation);
                // The IV is the key's own 16 bytes, the same value the encrypting methods use, so
                // both sides derive it identically.
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(secretKeySpec.getEncoded(), 0, 16));
                // hexToBytes ignores an odd trailing character and throws on non-hex pairs; such
                // failures reach the fallback below.
                byte[] byrValue = cipher.doFinal(hexToBytes(lstrValue));
                strDecrypty = new String(byrValue, "UTF-8").trim();
            } catch (Exception e) {
                Logger.log("excute decrypt", "failed error=" + e.toString());
                strDecrypty = decryptSafely(lstrValue, keySpec);
            }
        }
        return strDecrypty;
    }

    /**
     * Reverses encryptBytes: the input is read as default-charset hex text, trimmed, decoded and
     * decrypted with AES/GCM. Empty or whitespace-only input gives null, and a null array throws.
     * On failure decryptAesRaw runs on the received bytes without hex decoding, and its result is
     * returned.
     */
    public static byte[] decryptBytes(byte[] abyReceivedValue, String keySpec) {
        byte[] abyReturn = null;
        String lstrValue = new String(abyReceivedValue).trim();
        if (lstrValue != null && lstrValue.length() != 0) {
            try {
                StringBuffer sbKeySpec = new StringBuffer(32);
                sbKeySpec.append(keySpec);
                while (sbKeySpec.length() < 16) {
                    sbKeySpec.append("0");
                }
                if (sbKeySpec.length() > 16) {
                    sbKeySpec.setLength(16);
                }
                try {
                    abyReturn = sbKeySpec.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SecretKeySpec secretKeySpec = new SecretKeySpec(abyReturn, keyAlgorithm);
                Cipher cipher = Cipher.getInstance(gcmTransformation);
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(secretKeySpec.getEncoded(), 0, 16));
                byte[] byrValue = cipher.doFinal(hexToBytes(lstrValue));
                return byrValue;
            } catch (Exception e) {
                Logger.log("excute decrypt", "failed error=" + e.toString());
                return decryptAesRaw(abyReceivedValue, keySpec);
            }
        }

        return null;
    }

    /**
     * Decrypts an EncryptedFile into outFile, creating outFile's parent folders first, and returns
     * outFile, or null on a keystore or I/O error. outFile must have a parent, and an existing
     * outFile is overwritten.
     */
    public static File decryptFile(File inFile, File outFile) {
        File destFolder = new File(outFile.getParentFile().getAbsolutePath());
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        FileOutputStream fos = null;
        FileInputStream inputStream = null;
        Logger.log("cg", "decryptFile src=" + inFile.getAbsolutePath() + " dest=" + outFile.getAbsolutePath());

        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            EncryptedFile encryptedFile = new EncryptedFile.Builder(
                    inFile,
                    BaseApplication.getAppContext(),
                    masterKeyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build();

            inputStream = encryptedFile.openFileInput();
            fos = new FileOutputStream(outFile);
            int ln;

            byte[] data = new byte[10480];
            while ((ln = inputStream.read(data)) != -1) {
                fos.write(data, 0, ln);
            }

            fos.flush();
            fos.close();
            inputStream.close();
            Logger.log("cg", "decryptFile dest=" + outFile.length());
            return outFile;
        } catch (GeneralSecurityException e) {
            Logger.log("cg", "decryptFile error=" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.log("cg", "decryptFile error=" + e.toString());
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(fos);
        }

        return null;
    }

    /**
     * Encrypts the UTF-8 bytes with AES/GCM under the 16-character key and returns uppercase hex,
     * the form decryptString reads. Null or empty text is returned as is, and any failure is
     * logged and gives null.
     */
    public static String encryptString(String lstrValue, String keySpec) {
        try {
            if (lstrValue == null || lstrValue.length() == 0) {
                return lstrValue;
            }

            //	Key spec must be 16 bytes
            StringBuffer sbKeySpec = new StringBuffer(32);
            sbKeySpec.append(keySpec);
            while (sbKeySpec.length() < 16) {
                sbKeySpec.append("0");
            }
            if (sbKeySpec.length() > 16) {
                sbKeySpec.setLength(16);
            }

            byte[] keySpecBytes = null;
            try {
                keySpecBytes = sbKeySpec.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(keySpecBytes, keyAlgorithm);
            Cipher cipher = Cipher.getInstance(gcmTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(secretKeySpec.getEncoded(), 0, 16));

            byte[] byrReturn = cipher.doFinal(lstrValue.getBytes("UTF-8"));

            return bytesToHex(byrReturn);
        } catch (Exception e) {
            Logger.log("excute encode", "failed error=" + e.toString());
        }

        return null;
    }

    /**
     * Encrypts like encryptString but returns the hex text as default-charset bytes, the form
     * decryptBytes reads. An empty array or any failure gives null, and a null array throws.
     */
    public static byte[] encryptBytes(byte[] abyValueToEncrypt, String keySpec) {
        byte[] byrReturn = null;
        if (abyValueToEncrypt.length == 0) {
            return byrReturn;
        }
        try {

            //	Key spec must be 16 bytes
            StringBuffer sbKeySpec = new StringBuffer(32);
            sbKeySpec.append(keySpec);
            while (sbKeySpec.length() < 16) {
                sbKeySpec.append("0");
            }
            if (sbKeySpec.length() > 16) {
                sbKeySpec.setLength(16);
            }

            byte[] keySpecBytes = null;
            try {
                keySpecBytes = sbKeySpec.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(keySpecBytes, keyAlgorithm);
            Cipher cipher = Cipher.getInstance(gcmTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(secretKeySpec.getEncoded(), 0, 16));

            byte[] byrValue = cipher.doFinal(abyValueToEncrypt);

            return bytesToHex(byrValue).getBytes();
        } catch (Exception exs) {
            Logger.log("excute encode", "failed error=" + exs.toString());
        }
        return byrReturn;
    }

    /**
     * Like encryptFile, but it also creates the target's folders and deletes fileIn after
     * encrypting. An error returns null before that delete, so the source stays. The method is
     * synchronized on the class, so two of its calls never overlap.
     */
    public static synchronized File encryptFileReplacing(File fileIn, File fileEncrypt) {
        Logger.log("cg", "encryptFile");
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            if (fileEncrypt.exists()) {
                fileEncrypt.delete();
            }
            File destFolder = fileEncrypt.getParentFile();
            if (!destFolder.exists()) {
                destFolder.mkdirs();
            }

            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            EncryptedFile encryptedFile = new EncryptedFile.Builder(
                    fileEncrypt,
                    BaseApplication.getAppContext(),
                    masterKeyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build();
            fos = encryptedFile.openFileOutput();
            fis = new FileInputStream(fileIn);
            int ln;

            byte[] data = new byte[10480];
            while ((ln = fis.read(data)) != -1) {
                fos.write(data, 0, ln);
            }

            fos.flush();
            fos.close();
            fis.close();
        } catch (GeneralSecurityException e) {
            Logger.log("cg", "encryptFile error=" + e.toString());
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Logger.log("cg", "encryptFile error=" + e.toString());
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(fis);
            FileUtils.closeQuietly(fos);
        }

        // Reached only after a successful copy; a failed or throwing delete does not change the
        // returned file.
        try {
            if (fileIn != null && fileIn.exists()) {
                fileIn.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileEncrypt;
    }

    /**
     * Opens a stream that encrypts what is written into fileEncrypt; the caller owns it and must
     * close it to complete the file. The target is not deleted first, so an existing file makes
     * opening fail, and errors give null.
     */
    public static FileOutputStream openEncryptedOutputStream(File fileEncrypt) {

        EncryptedFile encryptedFile = null;
        FileOutputStream fos = null;
        Logger.log("cg", "encryptFileByAndroidX");

        try {

            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            encryptedFile = new EncryptedFile.Builder(
                    fileEncrypt,
                    BaseApplication.getAppContext(),
                    masterKeyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build();
            fos = encryptedFile.openFileOutput();
        } catch (GeneralSecurityException e) {
            Logger.log("cg", "encryptFileByAndroidX error=" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.log("cg", "encryptFileByAndroidX error=" + e.toString());
            e.printStackTrace();
        }

        return fos;
    }


    /**
     * Returns the plain content as a stream: raw FileInputStream when isEncryptedFile answers
     * false (possibly from its cache), else the decrypting stream. If opening that fails it falls
     * back to raw bytes; a missing file gives null. The caller closes it.
     */
    public static InputStream getDecryptedInputStream(File readrFileName) {
        Logger.log("cg", "getDecryptedFileInputStream file=" + readrFileName.getAbsolutePath());
        InputStream decryptedInputStream = null;
        if (!isEncryptedFile(readrFileName)) {
            try {
                decryptedInputStream = new FileInputStream(readrFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return decryptedInputStream;
        }
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            EncryptedFile encryptedFile = new EncryptedFile.Builder(
                    readrFileName,
                    BaseApplication.getAppContext(),
                    masterKeyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build();

            decryptedInputStream = encryptedFile.openFileInput();
            Logger.log("cg", "getDecryptedFileInputStream decryptedInputStream isnull=" + (decryptedInputStream == null));

        } catch (GeneralSecurityException e) {
            Logger.log("cg", "getDecryptedFileInputStream error=" + e.toString());
            try {
                decryptedInputStream = new FileInputStream(readrFileName);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (IOException e) {
            try {
                decryptedInputStream = new FileInputStream(readrFileName);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            Logger.log("cg", "getDecryptedFileInputStream error=" + e.toString());
            e.printStackTrace();
        }
        return decryptedInputStream;
    }


    /**
     * Parses hex two characters per byte in either case; e.g. "0AFF" gives {10, -1}. Null or text
     * shorter than two characters gives an empty array, and a non-hex pair throws
     * NumberFormatException.
     */
    private static byte[] hexToBytes(String lstrValue) {
        if (lstrValue == null || lstrValue.length() < 2) {
            return new byte[0];
        }

        lstrValue = lstrValue.toLowerCase();
        int len = lstrValue.length() / 2;
        byte[] byrReturn = new byte[len];

        for (int n = 0; n < len; n++) {
            String lstrBlock = lstrValue.substring(2 * n, (2 * n) + 2);
            byrReturn[n] = (byte) (Integer.parseInt(lstrBlock, 16) & 0xFF);
        }
        return byrReturn;
    }


    /**
     * Cached isEncryptedFile answers keyed by absolute path; this class only adds entries, so a
     * path keeps its answer even if the file is rewritten.
     */
    public static Map<String, Boolean> encryptedFileCache = new HashMap<>();

    /**
     * Tests whether the file opens and reads as an EncryptedFile, decrypting up to 2048 bytes.
     * True is cached. An I/O failure caches false only for an existing file, so a missing file is
     * probed again; a keystore failure returns false uncached.
     */
    public static boolean isEncryptedFile(File file) {
        boolean isCrypted = false;
        Logger.log("cg", "isEncryptFile1 file=" + file.getAbsolutePath());

        if (encryptedFileCache.get(file.getAbsolutePath()) != null) {
            Logger.log("cg", "isEncryptFile return1" + encryptedFileCache.get(file.getAbsolutePath()));
            return encryptedFileCache.get(file.getAbsolutePath());
        }
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            EncryptedFile encryptedFile = new EncryptedFile.Builder(
                    file,
                    BaseApplication.getAppContext(),
                    masterKeyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build();

            InputStream inputStream = encryptedFile.openFileInput();

            try {
                byte[] bts = new byte[2048];
                // The read makes the stream decrypt content, so a file that cannot be decrypted
                // throws here or on opening instead of counting as encrypted.
                inputStream.read(bts);
            } finally {
                inputStream.close();
            }
            isCrypted = true;
            encryptedFileCache.put(file.getAbsolutePath(), true);
            Logger.log("cg", "isEncryptFile true");
        } catch (GeneralSecurityException e) {
            Logger.log("cg", "isEncryptFile error=" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            if (file.exists()) {
                Logger.log("cg", "isEncryptFile put false path=" + file.getAbsolutePath());
                encryptedFileCache.put(file.getAbsolutePath(), false);
            }
            Logger.log("cg", "isEncryptFile error=" + e.toString());
            e.printStackTrace();
        }
        Logger.log("cg", "isEncryptFile return2");
        return isCrypted;
    }

    /**
     * Reads as many bytes as the header has and compares them as default-charset text; a shorter
     * file leaves zeros and fails to match, and a missing or unreadable file gives false.
     */
    public static boolean hasEncryptedHeader(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] b = new byte[encryptedHeader.getBytes().length];
            inputStream.read(b, 0, b.length);
            inputStream.close();
            String getHeader = new String(b).toString();
            Logger.log("jdoe", "isEncryptFileHeader getHeader=" + getHeader);
            if (getHeader.equals(encryptedHeader)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fallback decryption of a hex string with plain AES and the padded key.
     */
    public static String decryptSafely(String encryptedData, String key) {
        byte[] encryptedBytes;

        // Unparsable hex leaves encryptedBytes null, so decryptAesRaw fails and the method returns
        // "" rather than null; unlike decryptString it does not trim.
        try {
            encryptedBytes = hexToBytes(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            encryptedBytes = null;
        }

        byte[] original = decryptAesRaw(encryptedBytes, key);
        if (original == null) {
            return "";
        }
        String result = "";
        try {
            result = new String(original, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decrypts bytes with plain AES and the padded key; returns null on failure.
     */
    public static byte[] decryptAesRaw(byte[] encryptedBytes, String key) {
        try {
            SecretKeySpec secretKeySpec = createKeySpec(key);
            Cipher cipher = Cipher.getInstance(keyAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts inFile into outFile with plain AES and the key from Constants.getEncriptyKey via
     * createKeySpec, after creating outFile's folders. Failures propagate to the caller.
     */
    public static void decryptFileWithKey(File inFile, File outFile) throws Exception {
        File destFolder = new File(outFile.getParentFile().getAbsolutePath());
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        boolean isEncryptFileHeader = FileCrypto.hasEncryptedHeader(inFile);
        Logger.log("jdoe", "decryptFile1 isEncryptFileHeader=" + isEncryptFileHeader);
        Cipher cipher = Cipher.getInstance(keyAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, createKeySpec(Constants.getEncriptyKey()));
        InputStream in = new FileInputStream(inFile);
        OutputStream os = null;
        OutputStream cos = null;
        try {
            os = new FileOutputStream(outFile);
            cos = new CipherOutputStream(os, cipher);
            byte[] buffer = new byte[1024];
            int len = 0;
            // The marker bytes are consumed from the same stream, so decryption starts right after
            // them.
            if (isEncryptFileHeader) {
                byte[] b = new byte[encryptedHeader.getBytes().length];
                in.read(b, 0, b.length);
            }
            while ((len = in.read(buffer)) >= 0) {
                System.out.println();
                cos.write(buffer, 0, len);
            }
            // Closing the cipher stream finishes decryption and writes the last block, so it
            // closes before os; the finally block closes all three again quietly for the error
            // paths.
            cos.close();
            os.close();
            in.close();
        } finally {
            FileUtils.closeQuietly(cos);
            FileUtils.closeQuietly(os);
            FileUtils.closeQuietly(in);
        }
        Logger.log("jdoe", "decryptFile2");
    }

}
