package com.weldano.authentication.fido2.server.support.authenticator;

/**
 * Hook through which an authenticator can back up credential data or turn backup off.
 */
public interface BackupManager {

    void disableBackupService();
    /**
     * The contents are passed as a single string.
     */
    void backupCredential(String contents);

}
