package com.rentaria.elevate.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

/** The stored password: encrypted text hides it, and only that text decrypts back to it. */
@RunWith(RobolectricTestRunner.class)
public class AESEncryptionTest {

    private static final String PASSWORD = "Secret pässwörd 42!";

    @Test
    public void decryptGivesBackWhatEncryptProduced() throws Exception {
        String first = new AESEncryption().encrypt(PASSWORD);
        String second = new AESEncryption().encrypt(PASSWORD);

        assertFalse(first.contains(PASSWORD));
        // A fresh IV each time: the same password never gives the same stored text.
        assertNotEquals(first, second);
        // The key is a constant, so another instance (e.g. after a restart) decrypts it.
        assertEquals(PASSWORD, new AESEncryption().decrypt(first));
        assertEquals(PASSWORD, new AESEncryption().decrypt(second));
    }

    @Test
    public void otherTextDoesNotDecrypt() throws Exception {
        AESEncryption encryption = new AESEncryption();
        byte[] changed = Base64.decode(encryption.encrypt(PASSWORD), Base64.NO_WRAP);
        changed[changed.length - 1] ^= 1;

        assertThrows(GeneralSecurityException.class,
                () -> encryption.decrypt(Base64.encodeToString(changed, Base64.NO_WRAP)));
        // A password stored in plain text is not taken for an encrypted one.
        assertThrows(Exception.class, () -> encryption.decrypt(PASSWORD));
    }
}
