package com.rentaria.elevate.mobile.commons.entities;

/**
 * The storage of a network DVR account. No caller reads its figures yet, so it carries none; the
 * server's keys are ignored.
 */
public class DvrStorage {
}
