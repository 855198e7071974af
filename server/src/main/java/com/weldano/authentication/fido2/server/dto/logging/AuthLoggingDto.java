/*
 * Immutable record of one registration or authentication request or response step, built with the
 * Lombok builder and serialised to JSON for logging.
 */
package com.weldano.authentication.fido2.server.dto.logging;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthLoggingDto {

  String rpId;

  String origin;

  String topOrigin;

  Boolean crossOrigin;

  String transactionId;

  AuthType authType;

  AuthResult authResult;

  String userId;

  String aaguid;

  String credentialId;

  Boolean usernamelessAuthentication;

  Boolean userVerified;

  Boolean userPresented;

  Boolean backupEligibility;

  Boolean backupState;

  AuthenticatorAttachmentDto authenticatorAttachment;

  Long transactionTimeSpent;

  String errorCode;

  String message;

  /**
   * Each registration or authentication has a request step and a response step.
   */
  public enum AuthType {
    REGISTRATION_REQUEST,
    REGISTRATION_RESPONSE,
    AUTHENTICATION_REQUEST,
    AUTHENTICATION_RESPONSE
  }

  public enum AuthResult {
    PASS,
    FAIL
  }
}
