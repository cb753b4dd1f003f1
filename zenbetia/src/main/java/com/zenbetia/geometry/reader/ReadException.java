package com.zenbetia.geometry.reader;

import java.io.IOException;

/**
 * Checked IOException subtype that only carries a diagnosis message.
 */
final class ReadException extends IOException {

    /**
     * This constructor is used to make a ReadException
     * with a specific diagnosis.
     */
    public ReadException(String diagnosis) {
        super(diagnosis);
    }
}
