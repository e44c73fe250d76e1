package com.jalmezo.multimobile.device.service;

import com.jalmezo.multimobile.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the phone's files to the TV: GET of a file path answers with the file's bytes and MIME
 * type, anything else with 404.
 */
public class FileServer extends NanoHTTPD {
    public static final int PORT = 8085;

    FileServer() {
        super(PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(session.getUri());
        Logger.log("FileServer", "---" + session.getMethod() + " " + file);
        if (session.getMethod() == Method.GET && file.isFile()) {
            try {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                        new FileInputStream(file), file.length());
            } catch (IOException e) {
                Logger.log("FileServer", "---cannot read " + file + ": " + e);
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }
}
