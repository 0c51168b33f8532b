package com.sellelor.external.common;

import java.io.InputStream;

/**
 * The base library's FlushedInputStream under the name this package's downloader uses.
 */
public class FlushedInputStream extends com.sellelor.base.local.FlushedInputStream {

    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }
}
