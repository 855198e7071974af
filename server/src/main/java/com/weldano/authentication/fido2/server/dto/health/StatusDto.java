/*
 * Defines the two health states reported by the server, each paired with a lowercase string that
 * Jackson writes through getValue and that toString also returns. A lookup map built once at class
 * load turns such a string back into its constant.
 */
package com.weldano.authentication.fido2.server.dto.health;

import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toMap;

import com.fasterxml.jackson.annotation.JsonValue;
import com.weldano.authentication.fido2.server.dto.common.EnumDto;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum StatusDto implements EnumDto<String> {

  READY("ready"),
  UNAVAILABLE("unavailable");

  private final String value;

  private static final Map<String, StatusDto> MAP_BY_VALUE;

  static {
    // toMap throws on duplicate keys, so each constant's string must be unique or class
    // initialisation fails.
    MAP_BY_VALUE =
        Collections.unmodifiableMap(
            Stream.of(StatusDto.values()).collect(toMap(StatusDto::getValue, identity())));
  }

  /**
   * Exact, case-sensitive match: "ready" gives READY, while "Ready" or any unknown string throws
   * NoSuchElementException.
   */
  public static StatusDto find(final String value) {
    return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
  }

  @JsonValue
  @Override
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return value;
  }
}
