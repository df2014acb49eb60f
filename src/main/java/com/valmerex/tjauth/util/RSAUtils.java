/*
 * Turns PEM text into RSA keys and encrypts or decrypts strings with RSA and PKCS#1 v1.5 padding.
 * decodePEM strips one type's header and footer and all whitespace, then Base64-decodes what is
 * left, and the key loaders pass those bytes to KeyFactory as an X.509 or PKCS#8 spec. encrypt and
 * decrypt each make a single doFinal call, so a string's UTF-8 bytes must fit one RSA block, which
 * is the key's size in bytes less 11.
 */
package com.valmerex.tjauth.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA 工具类：PEM 密钥读取与 RSA/ECB/PKCS1Padding 加解密
 */
public class RSAUtils {
    /**
     * Relative, so it resolves against the process's working directory.
     */
    private static final String PRIVATE_KEY_PATH = "config/tjauth/keys/private.pem";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 解析 X.509 "PUBLIC KEY" PEM 公钥
     */
    public static PublicKey parsePEMPublicKey(String pem) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodePEM(pem, "PUBLIC KEY")));
    }

    /**
     * 读取服务器的 PKCS#8 "PRIVATE KEY" PEM 私钥
     */
    public static PrivateKey loadPrivateKey() throws IOException, GeneralSecurityException {
        String pem = Files.readString(Paths.get(PRIVATE_KEY_PATH));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodePEM(pem, "PRIVATE KEY")));
    }

    public static byte[] encrypt(String data, PublicKey publicKey) throws GeneralSecurityException {
        // A new Cipher per call, since a Cipher holds state between init and doFinal and is not
        // thread-safe.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(byte[] data, PrivateKey privateKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    // 去掉 PEM 头尾和空白后按 Base64 解码
    private static byte[] decodePEM(String pem, String type) {
        String body = pem.replace("-----BEGIN " + type + "-----", "")
                .replace("-----END " + type + "-----", "")
                .replaceAll("\\s", "");
        return Base64.getDecoder().decode(body);
    }
}
