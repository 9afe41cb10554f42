// Stand-in for the host's software-token exporter of one plugin module (com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter).
// Issuing records which tokens a file holds; the file is written from the tokens' own data when it is fetched:
// a zip with one .sdtid (XML) entry, the seeds sealed with AES-GCM under a PBKDF2 key of the file password when one is set.
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.SoftTokenExporterFactory;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SoftTokenExporter {
    private final String pluginModuleName;
    private final SoftTokenExporterFactory factory;
    private final TokenAdministration tokens;

    public SoftTokenExporter(String pluginModuleName, SoftTokenExporterFactory factory, TokenAdministration tokens) {
        this.pluginModuleName = pluginModuleName;
        this.factory = factory;
        this.tokens = tokens;
    }

    public GUID issueSoftwareTokens(Token[] issued, DistributeSoftTokenRequest request, String fileName)
            throws DataNotFoundException, InvalidArgumentException {
        String[] serials = new String[issued.length];
        for (int i = 0; i < issued.length; i++) {
            serials[i] = tokens.lookup(issued[i].getId()).getSerialNumber();
        }
        String password = request != null && request.getProtectedMethod() == 0 ? request.getPassword() : null;
        return factory.record(pluginModuleName, serials, password);
    }

    public FileData getSoftTokenFile(GUID fileId) throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {
        SoftTokenExporterFactory.IssuedFile file = factory.issued(fileId);
        if (!file.pluginModuleName.equals(pluginModuleName)) {
            throw new InvalidArgumentException("File " + fileId + " was not issued by " + pluginModuleName, "FILE_INVALID");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<TKNBatch>\n<TKNHeader><Origin>")
                .append(pluginModuleName).append("</Origin><PasswordProtected>").append(file.password != null)
                .append("</PasswordProtected></TKNHeader>\n");
        for (String serial : file.serials) {
            Token t = tokens.lookupBySerialNumber(serial);
            xml.append("<TKN><SN>").append(serial).append("</SN><Seed>").append(seal(t.getSeed(), file.password, serial))
                    .append("</Seed><Death>").append(new SimpleDateFormat("yyyy/MM/dd").format(t.getTokenShutdownDate()))
                    .append("</Death><PinType>").append(t.getPinType()).append("</PinType></TKN>\n");
        }
        xml.append("</TKNBatch>\n");
        String name = file.serials[0] + (file.serials.length > 1 ? "_" + file.serials.length : "");
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(name + ".sdtid"));
                out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            return new FileData(name + ".zip", zip.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String seal(byte[] seed, String password, String serial) {
        if (password == null) {
            return Base64.getEncoder().encodeToString(seed);
        }
        try {
            byte[] salt = serial.getBytes(StandardCharsets.UTF_8);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
            return Base64.getEncoder().encodeToString(c.doFinal(seed));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
