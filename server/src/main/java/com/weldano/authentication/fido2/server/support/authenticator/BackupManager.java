package com.weldano.authentication.fido2.server.support.authenticator;

/**
 * Hook through which an authenticator can back up credential data or turn backup off.
 */
public interface BackupManager {

    void disableBackupService();
    /**
     * The credential is named by its credential id.
     */
    void backupCredential(String credentialId);

}
