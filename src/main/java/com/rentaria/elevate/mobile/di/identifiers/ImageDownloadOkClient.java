/*
 * Runtime-retained qualifier that marks which binding of a type an injection point wants.
 */
package com.rentaria.elevate.mobile.di.identifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ImageDownloadOkClient {
}
