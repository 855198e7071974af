package com.weldano.authentication.fido2.server.core.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 생성자에 붙이는 마커 어노테이션
 *  - 클래스 파일에만 남고 런타임에는 조회되지 않음
 */
@Target(ElementType.CONSTRUCTOR)
@Retention(RetentionPolicy.CLASS)
public @interface Default {}
