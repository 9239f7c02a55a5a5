package com.rentaria.elevate.mobile.logging.report;

import com.rentaria.elevate.mobile.utils.PageId;

/**
 * A screen that reports events under its page.
 */
public interface PageLog {

    PageId getPage();
}
