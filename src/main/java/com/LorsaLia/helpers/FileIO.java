package com.LorsaLia.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the finished pictures are written.
 */
public interface FileIO {
    OutputStream writeFile(String fileName) throws IOException;

    File returnFile(String fileName);
}
